package com.android.fluyt.sdk

import com.android.fluyt.api.IRDataCollector

internal class EmptyRDataCollector : IRDataCollector {

    override fun recordTriggerPV(space: Int, triggerId: Int) {
        // do nothing
    }

    override fun recordTriggerPV(space: Int, data: Map<String, Any>, triggerId: Int) {
        // do nothing
    }

    override fun recordAdFeaturePV(space: Int, data: Map<String, Any>) {
        // do nothing
    }

    override fun recordAdLoadFail(space: Int, data: Map<String, Any>) {
        // do nothing
    }

    override fun recordAdShouldShowUnique(space: Int, data: Map<String, Any>) {
        // do nothing
    }

    override fun recordAdShownUnique(space: Int, data: Map<String, Any>) {
        // do nothing
    }


    override fun recordAdShouldShow(space: Int, data: Map<String, Any>) {
        // do nothing
    }

    override fun recordAdShown(space: Int, data: Map<String, Any>) {
        // do nothing
    }

    override fun recordAdClose(space: Int, data: Map<String, Any>) {
        // do nothing
    }

    override fun recordAdClick(space: Int, data: Map<String, Any>) {
        // do nothing
    }

    override fun recordAdFeaturePV(space: Int) {
        // do nothing
    }

    override fun recordAdShouldShow(space: Int) {
        // do nothing
    }

    override fun recordAdShown(space: Int) {
        // do nothing
    }

    override fun recordAdClose(space: Int) {
        // do nothing
    }

    override fun recordAdClick(space: Int) {
        // do nothing
    }

    override fun recordAdLoadFail(space: Int) {
        // do nothing
    }

    override fun recordAdShouldShowUnique(space: Int) {
        // do nothing
    }

    override fun recordAdShownUnique(space: Int) {
        // do nothing
    }
}
