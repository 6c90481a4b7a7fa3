/*
 * Records ad-related analytics events and passes each one on to registered observers. Trigger page
 * views go through the injected IRDPAssist. Every other event type goes to the RDPHelper singleton
 * when one exists. After either path, each observer gets its own copy of the event data, and
 * putAdditionalValues adds app version, process and OS details to that copy. The maps sent
 * upstream are never touched by putAdditionalValues. Observers are called synchronously, in
 * registration order.
 */
package com.android.fluyt.sdk

import android.os.Build

import com.android.fluyt.api.IRDataCollector
import com.r_dp.IRDPAssist
import com.r_dp.RDPHelper
import com.yz.fortune.runner.StringFog

import java.util.ArrayList
import java.util.HashMap

/**
 * Each event has two overloads; the id-only form reports without extra data and notifies observers
 * with an empty map that putAdditionalValues then fills.
 */
class RDataCollector(private val mRDPAssist: IRDPAssist) : IRDataCollector {
    /**
     * The callbacks mirror the record methods one to one; each receives the event id and a map
     * built fresh for that observer.
     */
    interface RDataObservable {
        fun onTriggerPV(id: Int, data: Map<String, Any>)
        fun onAdFeaturePV(id: Int, data: Map<String, Any>)
        fun onAdShouldShow(id: Int, data: Map<String, Any>)
        fun onAdShouldShowUnique(id: Int, data: Map<String, Any>)
        fun onAdShown(id: Int, data: Map<String, Any>)
        fun onAdShownUnique(id: Int, data: Map<String, Any>)
        fun onAdLoadFail(id: Int, data: Map<String, Any>)
        fun onAdClick(id: Int, data: Map<String, Any>)
        fun onAdClose(id: Int, data: Map<String, Any>)
    }

    /**
     * Keeps observers in registration order; duplicates are kept, so an observer registered twice
     * is called twice per event.
     */
    private val mRDataObservableList = ArrayList<RDataObservable>()

    override fun recordTriggerPV(id: Int, triggerId: Int) {
        recordTriggerPV(id, HashMap(), triggerId)
    }
    /**
     * Copies extraData so the id and triggerId entries can be added without altering the caller's
     * map; any caller entry under those keys is replaced.
     */
    override fun recordTriggerPV(id: Int, extraData: Map<String, Any>, triggerId: Int) {
        // ths map is immutable
        val data = HashMap(extraData)
        data[StringFog.decrypt("")] = id
        data[StringFog.decrypt("")] = triggerId
        // Observers are notified only after this call returns, with whatever data then holds,
        // since the assist receives the same map object.
        mRDPAssist.recordForRDP(R_TRIGGER_PV, data)
        notifyTriggerPv(id, data)
    }
    private fun notifyTriggerPv(id: Int, extraData: Map<String, Any>) {
        for (o in mRDataObservableList) {
            // A new HashMap per observer means that changes made by one observer, and the values
            // putAdditionalValues adds, never reach another observer or data.
            o.onTriggerPV(id, putAdditionalValues(HashMap(extraData)))
        }
    }

    override fun recordAdFeaturePV(id: Int) {
        // When getInstance returns null the event is not recorded upstream, but observers are
        // still notified.
        RDPHelper.getInstance()?.recordAdFeaturePV(id)
        notifyAdFeaturePv(id, HashMap())
    }
    override fun recordAdFeaturePV(id: Int, extraData: Map<String, Any>) {
        // ths map is immutable
        val data = HashMap(extraData)
        RDPHelper.getInstance()?.recordAdFeaturePV(id, data)
        // Observers get the caller's original extraData, not data; notifyAdFeaturePv copies it
        // again before adding values.
        notifyAdFeaturePv(id, extraData)
    }
    private fun notifyAdFeaturePv(id: Int, extraData: Map<String, Any>)  {
        for (o in mRDataObservableList) {
            o.onAdFeaturePV(id, putAdditionalValues(HashMap(extraData)))
        }
    }

    
    override fun recordAdShouldShow(id: Int) {
        RDPHelper.getInstance()?.recordAdShouldShow(id)
        notifyAdShouldShow(id, HashMap())
    }
    override fun recordAdShouldShow(id: Int, extraData: Map<String, Any>) {
        // ths map is immutable
        val data = HashMap(extraData)
        RDPHelper.getInstance()?.recordAdShouldShow(id, data)
        notifyAdShouldShow(id, extraData)
    }
    private fun notifyAdShouldShow(id: Int, extraData: Map<String, Any>)  {
        for (o in mRDataObservableList) {
            o.onAdShouldShow(id, putAdditionalValues(HashMap(extraData)))
        }
    }

    override fun recordAdShouldShowUnique(id: Int) {
        RDPHelper.getInstance()?.recordAdShouldShowUnique(id)
        notifyAdShouldShowUnique(id, HashMap())
    }
    override fun recordAdShouldShowUnique(id: Int, extraData: Map<String, Any>) {
        // ths map is immutable
        val data = HashMap(extraData)
        RDPHelper.getInstance()?.recordAdShouldShowUnique(id, data)
        notifyAdShouldShowUnique(id, extraData)
    }
    private fun notifyAdShouldShowUnique(id: Int, extraData: Map<String, Any>)  {
        for (o in mRDataObservableList) {
            o.onAdShouldShowUnique(id, putAdditionalValues(HashMap(extraData)))
        }
    }

    override fun recordAdShown(id: Int) {
        RDPHelper.getInstance()?.recordAdShown(id)
        notifyAdShown(id, HashMap())
    }
    override fun recordAdShown(id: Int, extraData: Map<String, Any>) {
        // ths map is immutable
        val data = HashMap(extraData)
        RDPHelper.getInstance()?.recordAdShown(id, data)
        notifyAdShown(id, extraData)
    }
    private fun notifyAdShown(id: Int, extraData: Map<String, Any>)  {
        for (o in mRDataObservableList) {
            o.onAdShown(id, putAdditionalValues(HashMap(extraData)))
        }
    }

    override fun recordAdShownUnique(id: Int) {
        RDPHelper.getInstance()?.recordAdShownUnique(id)
        notifyAdShownUnique(id, HashMap())
    }
    override fun recordAdShownUnique(id: Int, extraData: Map<String, Any>) {
        // ths map is immutable
        val data = HashMap(extraData)
        RDPHelper.getInstance()?.recordAdShownUnique(id, data)
        notifyAdShownUnique(id, extraData)
    }
    private fun notifyAdShownUnique(id: Int, extraData: Map<String, Any>)  {
        for (o in mRDataObservableList) {
            o.onAdShownUnique(id, putAdditionalValues(HashMap(extraData)))
        }
    }

    override fun recordAdLoadFail(id: Int) {
        RDPHelper.getInstance()?.recordAdLoadFail(id)
        notifyAdLoadFail(id, HashMap())
    }
    override fun recordAdLoadFail(id: Int, extraData: Map<String, Any>) {
        // ths map is immutable
        val data = HashMap(extraData)
        RDPHelper.getInstance()?.recordAdLoadFail(id, data)
        notifyAdLoadFail(id, extraData)
    }
    private fun notifyAdLoadFail(id: Int, extraData: Map<String, Any>)  {
        for (o in mRDataObservableList) {
            o.onAdLoadFail(id, putAdditionalValues(HashMap(extraData)))
        }
    }

    override fun recordAdClick(id: Int) {
        RDPHelper.getInstance()?.recordAdClick(id)
        notifyAdClick(id, HashMap())
    }
    override fun recordAdClick(id: Int, extraData: Map<String, Any>) {
        // ths map is immutable
        val data = HashMap(extraData)
        RDPHelper.getInstance()?.recordAdClick(id, data)
        notifyAdClick(id, extraData)
    }
    private fun notifyAdClick(id: Int, extraData: Map<String, Any>)  {
        for (o in mRDataObservableList) {
            o.onAdClick(id, putAdditionalValues(HashMap(extraData)))
        }
    }

    override fun recordAdClose(id: Int) {
        RDPHelper.getInstance()?.recordAdClose(id)
        notifyAdClose(id, HashMap())
    }
    override fun recordAdClose(id: Int, extraData: Map<String, Any>) {
        // ths map is immutable
        val data = HashMap(extraData)
        RDPHelper.getInstance()?.recordAdClose(id, data)
        notifyAdClose(id, extraData)
    }
    private fun notifyAdClose(id: Int, extraData: Map<String, Any>)  {
        for (o in mRDataObservableList) {
            o.onAdClose(id, putAdditionalValues(HashMap(extraData)))
        }
    }

    /**
     * 添加一些和广告无关的数据
     *
     * @param extraData 这里提供一个Map，将需要添加的数据放到Map中即可
     */
    private fun putAdditionalValues(extraData: MutableMap<String, Any>): Map<String, Any> {
        // Falls back to 0 when Fluyt has no assist or its version is null.
        extraData.put(StringFog.decrypt(""), Fluyt.getAssist()?.getVersion() ?: 0)
        // A fixed value written into every observer map, whatever the event.
        extraData.put(StringFog.decrypt(""), 713)
        extraData.put(StringFog.decrypt(""), StringFog.decrypt(""))
        // The timing values are read from Fluyt on each call, so every notification carries the
        // values stored at that moment.
        extraData.put(
            StringFog.decrypt(""),
            Fluyt.getAppCreateTime()
        )
        extraData.put(
            StringFog.decrypt(""),
            Fluyt.getStartInitializeTime()
        )
        // The process fields come from Fluyt's static fields; a null short name becomes an empty
        // string, so the map holds no null value.
        extraData.put(StringFog.decrypt(""), Fluyt.sProcessId)
        extraData.put(StringFog.decrypt(""), Fluyt.sProcessStartTime)
        extraData.put(StringFog.decrypt(""), Fluyt.sProcessShortName ?: "")
        // Returns the same map it was given; caller entries under any of these keys are
        // overwritten.
        extraData.put(StringFog.decrypt(""), Build.VERSION.RELEASE)
        return extraData
    }

    /**
     * Observers added here are called by every notify method from then on, in the order they were
     * added.
     */
    fun registerRDataObservable(o: RDataObservable) {
        mRDataObservableList.add(o)
    }
    /**
     * ArrayList.remove drops only the first equal entry, so an observer registered twice keeps
     * getting events until it is unregistered again.
     */
    fun unregisterRDataObservable(o: RDataObservable) {
        mRDataObservableList.remove(o)
    }

    /**
     * JvmField exposes these event names to Java as static fields; each is computed once when the
     * companion is initialized.
     */
    companion object {
        @JvmField
        val R_TRIGGER_PV: String = StringFog.decrypt("")
        @JvmField
        val R_FEATURE_PV: String = StringFog.decrypt("")
        @JvmField
        val R_SHOULD_SHOW: String = StringFog.decrypt("")
        @JvmField
        val R_SHOULD_SHOW_UNIQUE: String = StringFog.decrypt("")
        @JvmField
        val R_SHOWN: String = StringFog.decrypt("")
        @JvmField
        val R_SHOWN_UNIQUE: String = StringFog.decrypt("")
        @JvmField
        val R_LOAD_FAIL: String = StringFog.decrypt("")
        @JvmField
        val R_AD_CLICK: String = StringFog.decrypt("")
        @JvmField
        val R_AD_CLOSE: String = StringFog.decrypt("")
    }
}
