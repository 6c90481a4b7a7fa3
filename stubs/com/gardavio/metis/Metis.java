// Stand-in for the maker's ad-quality statistics library (com.gardavio.metis), which no registry serves and which is
// not rebuilt: it keeps what init gives it and measures nothing.
package com.gardavio.metis;

import android.app.Application;

public final class Metis {
    private static final Metis sInstance = new Metis();

    private Application application;
    private AbsMetisAssist assist;

    private Metis() {
    }

    public static Metis getInstance() {
        return sInstance;
    }

    public void init(Application application, Object config, AbsMetisAssist assist) {
        this.application = application;
        this.assist = assist;
    }
}
