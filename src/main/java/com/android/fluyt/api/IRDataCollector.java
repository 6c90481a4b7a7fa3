/*
 * Lists the R events that can be recorded for an ad space, each with an overload that adds a map
 * of extra data. Fluyt.rDataCollector holds an EmptyRDataCollector until Fluyt.initialize replaces
 * it with an RDataCollector that has a FirebaseRDP observer registered.
 */
package com.android.fluyt.api;

import java.util.Map;

/**
 * Records the "R" events of an ad space: trigger, feature view, should show, shown, load failure, click and close.
 */
public interface IRDataCollector {
    void recordTriggerPV(int space, int triggerId);

    void recordTriggerPV(int space, Map<String, Object> data, int triggerId);

    void recordAdFeaturePV(int space);

    void recordAdFeaturePV(int space, Map<String, Object> data);

    void recordAdShouldShow(int space);

    void recordAdShouldShow(int space, Map<String, Object> data);

    /**
     * Unique variants exist only for should-show and shown.
     */
    void recordAdShouldShowUnique(int space);

    void recordAdShouldShowUnique(int space, Map<String, Object> data);

    void recordAdShown(int space);

    void recordAdShown(int space, Map<String, Object> data);

    void recordAdShownUnique(int space);

    void recordAdShownUnique(int space, Map<String, Object> data);

    void recordAdLoadFail(int space);

    void recordAdLoadFail(int space, Map<String, Object> data);

    void recordAdClick(int space);

    void recordAdClick(int space, Map<String, Object> data);

    void recordAdClose(int space);

    void recordAdClose(int space, Map<String, Object> data);
}
