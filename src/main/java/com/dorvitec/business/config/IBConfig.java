package com.dorvitec.business.config;

import com.dorvitec.business.dpro.IWKBasePolling;
import com.dorvitec.business.locating.IServerAddress;
import com.dorvitec.business.locating.Region;
import com.policy.components.info.IRegionURL;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * What the host app tells the business layer: its servers, keys, polling work and backup configs.
 */
public interface IBConfig {
    HashMap<Integer, String> getBackupFunctionConfigs();

    HashMap<Integer, String> getBackupMaterialConfigs();

    IWKBasePolling getWkBasePolling();

    boolean isVip();

    String getLoginToken();

    /** The public keys the app may be signed with; null skips the signature check. */
    ArrayList<String> getValidPublicKey();

    IServerAddress getServerAddress(Region region);

    String getAppName();

    IRegionURL getPrivacyPolicyURL();

    IRegionURL getUserAgreementURL();

    String getFeedBackEmailAddress();

    void allowPersonalizedUsageCollect(boolean allow);

    String targetAppBuildTime();
}
