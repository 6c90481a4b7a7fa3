/*
 * Shows a material full screen; each showAsPopup overload adds one more argument (show type, then
 * category id, then origin id).
 */
package com.gardavio.android.armada.api;

/**
 * A material that shows itself full screen.
 */
public interface IPopupMaterial extends IMaterial {
    void showAsPopup();

    void showAsPopup(int showType);

    void showAsPopup(int showType, long categoryId);

    void showAsPopup(int showType, long categoryId, long originId);

    void showTopOnLS(boolean showTopOnLS);

    boolean isShownTopOnLS();

    int getActivityHash();
}
