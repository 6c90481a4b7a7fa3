/*
 * Watches RDataCollector events and forwards trigger PV, feature PV, should-show, shown and click
 * events to IFluytAssist.recordFirebase. Each event is sent as a path built from a name and the
 * space, with null extra data. Every forwarding handler first checks isSupportAdSpace, and as
 * written that check returns false for every space. Load-fail, unique-show and close events are
 * ignored, and no handler reads the data map.
 */
package com.android.fluyt.sdk

import com.android.fluyt.api.IFluytAssist
import com.yz.fortune.runner.StringFog

internal class FirebaseRDP(private val mFluytAssist: IFluytAssist) : RDataCollector.RDataObservable {

    override fun onTriggerPV(space: Int, data: Map<String, Any>) {
        if (isSupportAdSpace(space)) {
            mFluytAssist.recordFirebase(wrapperRDP(StringFog.decrypt(""), space), null)
        }
    }

    override fun onAdFeaturePV(space: Int, data: Map<String, Any>) {
        if (isSupportAdSpace(space)) {
            mFluytAssist.recordFirebase(wrapperRDP(StringFog.decrypt(""), space), null)
        }
    }

    override fun onAdLoadFail(space: Int, data: Map<String, Any>) {

    }

    override fun onAdShouldShowUnique(space: Int, data: Map<String, Any>) {

    }

    override fun onAdShouldShow(space: Int, data: Map<String, Any>) {
        if (isSupportAdSpace(space)) {
            mFluytAssist.recordFirebase(wrapperRDP(StringFog.decrypt(""), space), null)
        }
    }

    override fun onAdShownUnique(space: Int, data: Map<String, Any>) {

    }

    override fun onAdShown(space: Int, data: Map<String, Any>) {
        if (isSupportAdSpace(space)) {
            mFluytAssist.recordFirebase(wrapperRDP(StringFog.decrypt(""), space), null)
        }
    }

    override fun onAdClose(space: Int, data: Map<String, Any>) {

    }

    override fun onAdClick(space: Int, data: Map<String, Any>) {
        if (isSupportAdSpace(space)) {
            mFluytAssist.recordFirebase(wrapperRDP(StringFog.decrypt(""), space), null)
        }
    }

    /**
     * Joins res and space with a slash; for space 12 the result is res followed by /12.
     */
    private fun wrapperRDP(res: String, space: Int) : String {
        return "$res/$space"
    }

    /**
     * The single gate for every forwarding handler; changing it decides which spaces reach
     * recordFirebase.
     */
    private fun isSupportAdSpace(space: Int) : Boolean {
        return false
    }

}
