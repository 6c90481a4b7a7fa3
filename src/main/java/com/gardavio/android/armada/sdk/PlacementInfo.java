package com.gardavio.android.armada.sdk;

import com.gardavio.android.armada.api.ChoicePlacement;
import com.gardavio.android.armada.api.StripSize;

/**
 * The settings of one space (placement): its id, how many materials it asks for, its strip size, popup template and
 * choice-icon corner, and whether it is an internal space.
 */
public class PlacementInfo {
    private final int placementId;
    private int adCount = 1;
    private boolean internal;
    private StripSize strS;
    private String popUpTemplate;
    private ChoicePlacement choicePlacement;

    public PlacementInfo(int placementId) {
        this.placementId = placementId;
    }

    public int getPlacementId() {
        return placementId;
    }

    /** The space as the data points name it. */
    public String getName() {
        return String.valueOf(placementId);
    }

    public int getAdCount() {
        return adCount;
    }

    /** The number of materials the space shows at once. */
    public void setAdCount(int count) {
        adCount = Math.max(1, count);
    }

    /** The materials each loader of the space keeps cached. */
    public int getCapacity() {
        return adCount;
    }

    /** What a loader type needs beyond the space and placement: the strip size. */
    public StripSize getExtras() {
        return strS;
    }

    public void setStrS(StripSize strS) {
        this.strS = strS;
    }

    public boolean isInternal() {
        return internal;
    }

    public void setInternal(boolean internal) {
        this.internal = internal;
    }

    public String getPopUpTemplate() {
        return popUpTemplate;
    }

    public void setPopUpTemplate(String popUpTemplate) {
        this.popUpTemplate = popUpTemplate;
    }

    public ChoicePlacement getChoicePlacement() {
        return choicePlacement;
    }

    public void setChoicePlacement(ChoicePlacement choicePlacement) {
        this.choicePlacement = choicePlacement;
    }
}
