/*
 * Declares the ad manager's operations, nearly all keyed by an int space id. A space gets a source
 * of one material kind: embedded, popup, strip, incentive or notification. The host requests
 * materials with a LoadMaterialCallBack and then fetches them as the matching IMaterial
 * sub-interface. Other calls read and update the remote switches, configs and error codes.
 */
package com.gardavio.android.armada.api;

import java.util.List;
import java.util.Map;

/**
 * Creates the sources of the spaces, requests and hands out their materials, and keeps the remote switches.
 */
public interface IArmadaManager {
    void createEmbeddedSource(int space, int count);

    void createEmbeddedSource(int space, int count, StripSize size);

    void createPopupSource(int space);

    void createPopupSource(int space, StripSize size);

    void createStripSource(int space);

    void createIncentiveSource(int space);

    void createNotificationSource(int space);

    void setInternalSpace(int space, boolean internal);

    boolean isInternalSpace(int space);

    /**
     * Overloads add a timeout in milliseconds, a MaterialRequestType and a map of extra
     * parameters. The callback may be a LoadMultiMaterialCallBack.
     */
    void requestMaterial(int space, LoadMaterialCallBack callBack);

    void requestMaterial(int space, LoadMaterialCallBack callBack, long timeoutMillis);

    void requestMaterial(int space, LoadMaterialCallBack callBack, MaterialRequestType type, Map<String, Object> params);

    void requestMaterial(int space, LoadMaterialCallBack callBack, long timeoutMillis, MaterialRequestType type,
                         Map<String, Object> params);

    boolean hasCache(int space);

    void finishRequest(int space);

    List<IEmbeddedMaterial> fetchEmbeddedMaterial(int space);

    List<IEmbeddedMaterial> fetchEmbeddedMaterial(int space, int maxCount);

    IPopupMaterial fetchPopupMaterial(int space);

    IStripMaterial fetchStripMaterial(int space);

    IIncentiveMaterial fetchIncentiveMaterial(int space);

    INotificationMaterial fetchNotificationMaterial(int space);

    void depositMaterial(long id, IMaterial material);

    /**
     * Takes the same long id that depositMaterial took and returns an IMaterial.
     */
    IMaterial withDrawMaterial(long id);

    void startAutoCache(int space);

    void stopAutoCache(int space);

    IFunctionConfig updateFunctionConfig(int space);

    IFunctionConfig getCurrentFunctionConfig(int space);

    /**
     * The element list names parts of an embedded material, such as CTA or MV. The second overload
     * adds a loader type name.
     */
    void setClickableView(int space, List<MaterialViewElement> views, boolean clickable);

    void setClickableView(int space, String loaderType, List<MaterialViewElement> views, boolean clickable);

    String getSearchId(int space);

    /**
     * The four SSP sends share one signature: space, int id, ssp name and ctx string.
     */
    void sendSSPRequest(int space, int id, String ssp, String ctx);

    void sendSSPFill(int space, int id, String ssp, String ctx);

    void sendSSPEd(int space, int id, String ssp, String ctx);

    void sendSSPClick(int space, int id, String ssp, String ctx);

    /**
     * Takes the host's own default as a boolean beside the space.
     */
    boolean isFunctionEnabled(int space, boolean hostDefault);

    boolean forbidFunctionForMemory();

    void updateSwitches();

    void forceUpdateSwitches();

    void onSwitchUpdateEvent();

    /**
     * Switch listeners are one per space, since unregister takes only the space. Referrer
     * listeners are added and removed by instance.
     */
    void registerSwitchListener(int space, ISwitchListener listener);

    void unregisterSwitchListener(int space);

    void addSwitchReferrerListener(ISwitchReferrerListener listener);

    void removeSwitchReferrerListener(ISwitchReferrerListener listener);

    boolean needPendStartPopupActivity(int space);

    void pendStartPopupActivity(int space, boolean pending);

    void setAppConfigSpaces(List<Integer> spaces);

    String getAppsConfig(int space);

    void setAppsConfig(String config);

    /**
     * Returns the enum, whose getErrorCode gives its int; for example, NF gives 1. The config and
     * switch error codes below are plain ints.
     */
    MaterialErrorCode getMaterialErrorCode(int space);

    int getMaterialConfigErrorCode(int space);

    int getSwitchConfigErrorCode(int space);

    void addRequestParam(int space, Map<String, String> params);

    /**
     * Function and armada config timestamps are per space, while the switch config timestamp has
     * no space argument.
     */
    long getFunctionConfigVersionTimestamp(int space);

    long getArmadaConfigVersionTimestamp(int space);

    long getSwitchConfigVersionTimestamp();

    boolean hasBackupMaterialConfig(int space);

    void setBackupMaterialConfig(int space, String config);

    void setBackupFunctionConfig(int space, String config);

    void setPopUpTemplate(int space, String template);

    /**
     * Picks one of the four corners, TL, TR, BL or BR, for the choice icon of a space.
     */
    void setChoicePlacement(int space, ChoicePlacement placement);

    boolean isShowable(int space);

    void appendBlockData(Map<String, Object> data);

    void setLauncherActivity(String name);

    void setLauncherSessionOrigin(String origin);

    void recordShouldShow(int space);

    boolean isPopupShowing();
}
