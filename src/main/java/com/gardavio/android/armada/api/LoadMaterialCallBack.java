package com.gardavio.android.armada.api;

/**
 * Told on the main thread how a request ended.
 */
public interface LoadMaterialCallBack {
    void onFinished();

    void onFailed();
}
