// Stand-in for the maker's policy components library (com.policy.components.info.util.Utils), which no registry serves.
// The country region is the country of the context's locale.
package com.policy.components.info.util;

import android.content.Context;

public final class Utils {
    private Utils() {
    }

    public static String getCountryRegion(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getCountry();
    }
}
