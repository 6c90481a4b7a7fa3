/*
 * Test-build overrides of the server's configs per space: auto cache, placements, groups, serial
 * load, image preload, click regions and bidding.
 */
package com.gardavio.android.armada.api;

import java.util.List;

/**
 * Local material configs that a test build uses in place of the server's.
 */
public interface ITestArmadaConfig {
    void enableAutoCache(int space, boolean enable);

    void setAutoCacheConfig(int space, TestAutoCacheConfig config);

    void setDefaultPlacement(String typeName, String placement);

    /**
     * Ids and weights come as separate arrays, with an expected count and three boolean group
     * options.
     */
    void addGroup(int space, String[] ids, double[] weights, int expectCount, boolean homogeneous, boolean autoIgnore,
                  boolean supportBidding);

    void setSerialLoad(int space, boolean enable);

    void enableImagePreload(int space, boolean enable);

    void supportMultiClickRegion();

    void supportMultiClickRegion(List<MaterialViewElement> elements);

    void enableHeadBidding(boolean enable);

    /**
     * The flag chooses between skipping the config update once or skipping it every time.
     */
    void skipConfigUpdating(boolean once);
}
