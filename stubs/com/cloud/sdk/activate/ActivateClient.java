// Stand-in for the maker's activation (sign-in) service client, com.cloud.sdk.activate.ActivateClient, which no registry serves.
// There is no activation server here: activate gives a token at once. Type 0 activates afresh (a new random token);
// type 1 activates again with the token held, when there is one.
package com.cloud.sdk.activate;

import android.content.Context;

import java.util.UUID;

public final class ActivateClient {
    private static final ActivateClient INSTANCE = new ActivateClient();
    private volatile String token;

    public static ActivateClient getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }

    public synchronized String activate(Context context, int type) {
        if (type == 0 || token == null || token.isEmpty()) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
