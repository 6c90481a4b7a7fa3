// Stand-in for the maker's creative-sampling library (com.gardavio.android.sampling), which no registry serves.
package com.gardavio.android.sampling.api;

import org.json.JSONObject;

public interface ISamplingClient {
    /** Offers a sample (a creative's description) under its sampling id. */
    void collect(String samplingId, JSONObject sample);
}
