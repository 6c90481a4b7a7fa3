package com.gardavio.android.armada.api;

import java.util.Map;

/**
 * Where armada sends its data points: the host's ones, its own internal ones and the consent records.
 */
public interface IArmadaDataCollector {
    void recordData(String key, String value);

    void recordData(String key, int value);

    void recordData(String key, boolean value);

    void recordData(String key, Map<String, Object> data);

    void recordData(String key, String event, Map<String, Object> data);

    void recordInternalData(String key, String value);

    void recordInternalData(String key, int value);

    void recordInternalData(String key, boolean value);

    void recordInternalData(String key, Map<String, Object> data);

    void recordGdprData(String key, Map<String, Object> data);
}
