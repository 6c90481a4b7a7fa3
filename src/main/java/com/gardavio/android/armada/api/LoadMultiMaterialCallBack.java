package com.gardavio.android.armada.api;

/**
 * A LoadMaterialCallBack that is also told when more materials arrive after the request has finished.
 */
public interface LoadMultiMaterialCallBack extends LoadMaterialCallBack {
    void onMoreMaterial();
}
