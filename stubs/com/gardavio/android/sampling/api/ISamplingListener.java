// Stand-in for the maker's creative-sampling library (com.gardavio.android.sampling), which no registry serves.
package com.gardavio.android.sampling.api;

/** Told of each sample whether it was sent or discarded, with the two thresholds of the draw. */
public interface ISamplingListener {
    void onSampleSent(String samplingId, int requestSamplingThreshold, int sendSamplingThreshold);

    void onSampleDiscard(String samplingId, int requestSamplingThreshold, int sendSamplingThreshold);
}
