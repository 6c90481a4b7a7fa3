package com.gardavio.android.armada.api;

import java.util.List;

/**
 * The auto-cache config of a space in a test build: the loader types that may cache.
 */
public class TestAutoCacheConfig {
    private final List<String> supportAutoCacheTypes;

    public TestAutoCacheConfig(List<String> supportAutoCacheTypes) {
        this.supportAutoCacheTypes = supportAutoCacheTypes;
    }

    public List<String> getSupportAutoCacheTypes() {
        return supportAutoCacheTypes;
    }
}
