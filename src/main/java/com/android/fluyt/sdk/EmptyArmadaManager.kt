/*
 * Implements IArmadaManager without loading or showing any material; it only keeps what callers
 * configure. Source creation, click views, switch listeners, popup templates, auto-cache spaces
 * and material requests are written into shared collections on Fluyt. Queries answer false, null,
 * zero, empty strings, empty configs or MaterialErrorCode.N. Callbacks stored by requestMaterial
 * are never called here. setInternalSpace and isInternalSpace read mSourceInfoList, so a space's
 * source must be created before its internal flag can be set or read back.
 */
package com.android.fluyt.sdk

import com.gardavio.android.armada.api.ChoicePlacement
import com.gardavio.android.armada.api.IArmadaManager
import com.gardavio.android.armada.api.IEmbeddedMaterial
import com.gardavio.android.armada.api.IFunctionConfig
import com.gardavio.android.armada.api.IIncentiveMaterial
import com.gardavio.android.armada.api.IMaterial
import com.gardavio.android.armada.api.INotificationMaterial
import com.gardavio.android.armada.api.IPopupMaterial
import com.gardavio.android.armada.api.IStripMaterial
import com.gardavio.android.armada.api.ISwitchListener
import com.gardavio.android.armada.api.ISwitchReferrerListener
import com.gardavio.android.armada.api.LoadMaterialCallBack
import com.gardavio.android.armada.api.MaterialErrorCode
import com.gardavio.android.armada.api.MaterialRequestType
import com.gardavio.android.armada.api.MaterialViewElement
import com.gardavio.android.armada.api.StripSize

internal class EmptyArmadaManager : IArmadaManager {
    /**
     * Each create method tags its entry with a fixed sourceType: strip 3, embedded 1, popup 2,
     * incentive 4.
     */
    override fun createStripSource(space: Int) {
        val info = ArmadaSourceInfo()
        info.space = space
        info.sourceType = 3
        // Entries are appended without checking for an existing space, so creating the same space
        // twice leaves two entries, and the internal-flag methods only ever see the first one.
        Fluyt.mSourceInfoList.add(info)
    }

    override fun createEmbeddedSource(space: Int, imageRepeat: Int) {
        val info = ArmadaSourceInfo()
        info.space = space
        info.count = imageRepeat
        info.sourceType = 1
        Fluyt.mSourceInfoList.add(info)
    }

    /**
     * Same as the two-argument overload, except that it also stores size; the shorter overload
     * never assigns size.
     */
    override fun createEmbeddedSource(space: Int, imageRepeat: Int, size: StripSize?) {
        val info = ArmadaSourceInfo()
        info.space = space
        info.count = imageRepeat
        info.size = size
        info.sourceType = 1
        Fluyt.mSourceInfoList.add(info)
    }

    override fun createPopupSource(space: Int) {
        val info = ArmadaSourceInfo()
        info.space = space
        info.sourceType = 2
        Fluyt.mSourceInfoList.add(info)
    }

    override fun createPopupSource(space: Int, size: StripSize?) {
        val info = ArmadaSourceInfo()
        info.space = space
        info.size = size
        info.sourceType = 2
        Fluyt.mSourceInfoList.add(info)
    }

    /**
     * Unlike the other create methods this adds no entry, so a notification space cannot get an
     * internal flag unless another source was created for the same space.
     */
    override fun createNotificationSource(space: Int) {
    }

    override fun createIncentiveSource(space: Int) {
        val info = ArmadaSourceInfo()
        info.space = space
        info.sourceType = 4
        Fluyt.mSourceInfoList.add(info)
    }

    /**
     * Only the first entry with a matching space is changed, then the loop stops; for a space that
     * was never created nothing happens.
     */
    override fun setInternalSpace(space: Int, internal: Boolean) {
        for (info in Fluyt.mSourceInfoList) {
            if (info.space == space) {
                info.internal = internal
                break
            }
        }
    }

    /**
     * Returns the flag of the first matching entry, or false when none matches: after
     * createPopupSource(5) and setInternalSpace(5, true), space 5 gives true and space 6 gives
     * false.
     */
    override fun isInternalSpace(space: Int): Boolean {
        for (info in Fluyt.mSourceInfoList) {
            if (info.space == space) {
                return info.internal
            }
        }
        return false
    }

    override fun requestMaterial(space: Int, back: LoadMaterialCallBack?) {
        // A null callback stores nothing, but the timeout below is still recorded for the space.
        back?.let { Fluyt.mPendingRequests.put(space, it) }
        // Overloads without a timeout argument record 0 as the timeout.
        Fluyt.mInterruptTimes.put(space, 0L)
    }

    override fun requestMaterial(space: Int, back: LoadMaterialCallBack?, timeOutMillis: Long) {
        back?.let { Fluyt.mPendingRequests.put(space, it) }
        Fluyt.mInterruptTimes.put(space, timeOutMillis)
    }

    override fun requestMaterial(
        space: Int,
        back: LoadMaterialCallBack?,
        timeoutMillis: Long,
        type: MaterialRequestType,
        extra: Map<String, Any>?
    ) {
        // type and extra are ignored; only the callback and timeout are kept, as in the shorter
        // overloads.
        back?.let { Fluyt.mPendingRequests.put(space, it) }
        Fluyt.mInterruptTimes.put(space, timeoutMillis)
    }

    override fun requestMaterial(
        space: Int,
        back: LoadMaterialCallBack?,
        type: MaterialRequestType,
        extra: Map<String, Any>?
    ) {
        back?.let { Fluyt.mPendingRequests.put(space, it) }
        Fluyt.mInterruptTimes.put(space, 0)
    }

    /**
     * Reports every space as not showable, so callers never see material as ready.
     */
    override fun isShowable(space: Int): Boolean {
        return false
    }

    override fun needPendStartPopupActivity(space: Int): Boolean {
        return false
    }

    override fun pendStartPopupActivity(space: Int, needActivity: Boolean) {
    }

    override fun isPopupShowing(): Boolean {
        return false
    }

    override fun hasCache(space: Int): Boolean {
        return false
    }

    override fun finishRequest(space: Int) {
    }

    override fun setLauncherActivity(activity: String) {
    }

    override fun forbidFunctionForMemory(): Boolean {
        return false
    }

    override fun addSwitchReferrerListener(listener: ISwitchReferrerListener) {
    }

    override fun removeSwitchReferrerListener(listener: ISwitchReferrerListener) {
    }

    override fun setChoicePlacement(space: Int, placement: ChoicePlacement) {
    }

    override fun getSearchId(space: Int): String {
        return ""
    }

    override fun startAutoCache(space: Int) {
        // Auto-cache spaces go through Fluyt's add and remove helpers rather than direct
        // collection access.
        Fluyt.addAutoCacheSpace(space)
    }

    override fun stopAutoCache(space: Int) {
        Fluyt.removeAutoCacheSpace(space)
    }

    override fun fetchEmbeddedMaterial(space: Int): MutableList<IEmbeddedMaterial>? {
        return null
    }

    override fun fetchEmbeddedMaterial(space: Int, count: Int): MutableList<IEmbeddedMaterial>? {
        return null
    }

    override fun fetchIncentiveMaterial(space: Int): IIncentiveMaterial? {
        return null
    }

    override fun fetchNotificationMaterial(space: Int): INotificationMaterial? {
        return null
    }

    override fun fetchPopupMaterial(space: Int): IPopupMaterial? {
        return null
    }

    override fun fetchStripMaterial(space: Int): IStripMaterial? {
        return null
    }

    override fun updateFunctionConfig(space: Int): IFunctionConfig {
        // The object expression builds a new empty IFunctionConfig on each call, so two calls
        // never return the same instance.
        return object : IFunctionConfig {}
    }

    override fun getCurrentFunctionConfig(space: Int): IFunctionConfig {
        return object : IFunctionConfig {}
    }

    override fun isFunctionEnabled(space: Int, currentState: Boolean): Boolean {
        return false
    }

    override fun setAppConfigSpaces(spaces: MutableList<Int>) {
    }

    override fun updateSwitches() {
    }

    override fun forceUpdateSwitches() {
    }

    override fun onSwitchUpdateEvent() {
    }

    override fun getSwitchConfigVersionTimestamp(): Long {
        return 0
    }

    override fun getSwitchConfigErrorCode(space: Int): Int {
        return 0
    }

    override fun getMaterialConfigErrorCode(space: Int): Int {
        return 0
    }

    override fun setBackupMaterialConfig(space: Int, config: String) {
    }

    override fun setBackupFunctionConfig(space: Int, config: String) {
    }

    override fun hasBackupMaterialConfig(space: Int): Boolean {
        return false
    }

    override fun getFunctionConfigVersionTimestamp(space: Int): Long {
        return 0
    }

    override fun getArmadaConfigVersionTimestamp(space: Int): Long {
        return 0
    }

    override fun depositMaterial(id: Long, material: IMaterial) {
    }

    override fun withDrawMaterial(id: Long): IMaterial? {
        return null
    }

    override fun getMaterialErrorCode(space: Int): MaterialErrorCode {
        // MaterialErrorCode.N is returned whatever the space.
        return MaterialErrorCode.N
    }

    override fun recordShouldShow(space: Int) {
    }

    override fun setClickableView(
        space: Int,
        validViews: List<MaterialViewElement>,
        clickWholeView: Boolean
    ) {
        // Each call appends a new ArmadaClickInfo without loaderType, so repeated calls for one
        // space accumulate entries instead of replacing the earlier one.
        val info = ArmadaClickInfo()
        info.adSpace = space
        info.elements = validViews
        info.canClickWholeView = clickWholeView
        Fluyt.mArmadaClickInfoList.add(info)
    }

    override fun setClickableView(
        space: Int,
        materialType: String,
        validViews: List<MaterialViewElement>,
        clickWholeView: Boolean
    ) {
        val info = ArmadaClickInfo()
        info.adSpace = space
        // The only difference from the overload above is that the material type is kept as
        // loaderType.
        info.loaderType = materialType
        info.elements = validViews
        info.canClickWholeView = clickWholeView
        Fluyt.mArmadaClickInfoList.add(info)
    }

    override fun appendBlockData(data: MutableMap<String, Any>) {
    }

    override fun setLauncherSessionOrigin(origin: String) {

    }

    override fun setAppsConfig(config: String) {

    }

    override fun getAppsConfig(space: Int): String? {
        return null
    }

    override fun sendSSPFill(adspace: Int, triggerId: Int, ssp: String, ctx: String?) {

    }

    override fun sendSSPRequest(adspace: Int, triggerId: Int, ssp: String, ctx: String?) {

    }

    override fun sendSSPClick(adspace: Int, triggerId: Int, ssp: String, ctx: String) {

    }

    override fun sendSSPEd(adspace: Int, triggerId: Int, ssp: String, ctx: String) {

    }

    override fun registerSwitchListener(adspace: Int, listener: ISwitchListener) {
        // Listeners are keyed by adspace; unregisterSwitchListener removes the listener by that
        // same key.
        Fluyt.mSwitchListeners.put(adspace, listener)
    }

    override fun unregisterSwitchListener(adspace: Int) {
        Fluyt.mSwitchListeners.remove(adspace)
    }

    override fun setPopUpTemplate(space: Int, fileName: String) {
        // Stores the template file name for the space; the name is not checked or opened here.
        Fluyt.mPopUpTemplates.put(space, fileName)
    }

    /**
     * The params are dropped; nothing is added to any request.
     */
    override fun addRequestParam(space: Int, params: Map<String, String>) {

    }

}
