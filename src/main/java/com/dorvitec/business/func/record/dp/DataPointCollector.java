package com.dorvitec.business.func.record.dp;

import com.appsflyer.AppsFlyerLib;
import com.dorvitec.business.wwkk;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Records a data point to one back end at a time: DPRecorder by type, Firebase Analytics, or AppsFlyer.
 */
public final class DataPointCollector {
    public static final DataPointCollector INSTANCE = new DataPointCollector();

    /** The DPRecorder type of the account (its dp.dp_type), set by DPManager.init(). */
    public static String dpType = DPConst.TYPE_DEFAULT;

    /** The key under which a single String value is recorded. */
    static final String KEY_VALUE = "value";

    private DataPointCollector() {
    }

    public void recordByType(String type, String path, String value) {
        recordByType(type, path, Collections.singletonMap(KEY_VALUE, value));
    }

    @SuppressWarnings("unchecked")
    public void recordByType(String type, String path, Map<String, ?> map) {
        wwkk.dp().recordByType(type, path, (Map<String, Object>) map);
    }

    public void firebaseRecord(String key, String value) {
        firebaseRecord(key, Collections.singletonMap(KEY_VALUE, value));
    }

    @SuppressWarnings("unchecked")
    public void firebaseRecord(String key, Map<String, ?> map) {
        wwkk.dp().recordForFirebase(key, new HashMap<>((Map<String, Object>) map));
    }

    public void appsFlyerRecord(String key, String value) {
        appsFlyerRecord(key, Collections.singletonMap(KEY_VALUE, value));
    }

    public void appsFlyerRecord(String key, Map<String, ?> map) {
        AppsFlyerLib.getInstance().logEvent(wwkk.app(), key, new HashMap<String, Object>(map));
    }
}
