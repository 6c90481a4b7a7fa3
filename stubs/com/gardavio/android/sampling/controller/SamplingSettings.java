// Stand-in for the maker's creative-sampling library (com.gardavio.android.sampling), which no registry serves.
// The ratios are the library's own settings: every SamplingClient reads them.
package com.gardavio.android.sampling.controller;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SamplingSettings {
    private static final Map<String, Float> sRatios = new ConcurrentHashMap<>();

    /** The share (0 to 1) of the samples of that id that are sent. */
    public void setSamplingRatio(String samplingId, float ratio) {
        sRatios.put(samplingId, ratio);
    }

    /** 0 for an id with no ratio: its samples are discarded. */
    public static float getSamplingRatio(String samplingId) {
        Float ratio = sRatios.get(samplingId);
        return ratio == null ? 0f : ratio;
    }
}
