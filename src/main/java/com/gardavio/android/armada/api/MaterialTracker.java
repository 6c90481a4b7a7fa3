/*
 * Tracks a space's latest request time and placement, plus its last error time and reason. A
 * static concurrent map holds one tracker per space, so other code can reach it through
 * getMaterialTracker.
 */
package com.gardavio.android.armada.api;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Follows the requests of one space: when and where the last one went and why it failed.
 * A tracker serves the space given to setMaterialSpace.
 */
public class MaterialTracker {
    /**
     * Holds at most one tracker per space. getMaterialTracker returns null for a space that has
     * none.
     */
    private static final Map<Integer, MaterialTracker> sTrackers = new ConcurrentHashMap<>();

    private int materialSpace;
    private long requestTime;
    private String placement;
    private long errorTime;
    private String errorReason;
    private String dataPath;

    public static MaterialTracker getMaterialTracker(int space) {
        return sTrackers.get(space);
    }

    public int getMaterialSpace() {
        return materialSpace;
    }

    public void setMaterialSpace(int space) {
        // The two-argument remove drops the old entry only while it still maps to this tracker. A
        // new tracker starts at space 0 and is not in the map yet, so its first call removes
        // nothing. Example: moving from space 5 to 7 frees 5 and registers 7. Any tracker already
        // at 7 is replaced by the put below.
        sTrackers.remove(materialSpace, this);
        materialSpace = space;
        sTrackers.put(space, this);
    }

    public long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public String getPlacement() {
        return placement;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void setErrorTime(long errorTime) {
        this.errorTime = errorTime;
    }

    public void setErrorReason(String errorReason) {
        this.errorReason = errorReason;
    }

    /** The data-point key under which toDataMap is recorded. */
    public String getDataPath() {
        return dataPath;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    /**
     * Builds a fresh map on each call. Space and both times are always present, even at 0.
     * Placement and reason are left out while null, and dataPath never goes in.
     */
    public Map<String, Object> toDataMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("space", materialSpace);
        map.put("request_time", requestTime);
        if (placement != null) {
            map.put("placement", placement);
        }
        map.put("error_time", errorTime);
        if (errorReason != null) {
            map.put("error_reason", errorReason);
        }
        return map;
    }
}
