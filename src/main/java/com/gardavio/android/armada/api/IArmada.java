/*
 * Entry point the host holds. It sets up the manager from app and host contexts, a platform list,
 * a data collector and an IUtility. It installs the event logger and popup display, and builds the
 * views that show materials.
 */
package com.gardavio.android.armada.api;

import android.content.Context;
import android.view.View;

import com.gardavio.android.armada.impl.IFacebookEventLogger;
import com.gardavio.android.armada.impl.IPlatform;
import com.gardavio.android.armada.impl.IPopupDisplay;

import java.util.List;

/**
 * The ad SDK as the host sees it: it starts the manager and makes the material views.
 */
public interface IArmada {
    IArmadaManager getArmadaManager();

    void setFBEventLogger(IFacebookEventLogger fbEventLogger);

    void setPopupDisplay(IPopupDisplay popupDisplay);

    ITestArmadaConfig getTestArmadaConfig();

    View registerCustomMaterialView(ICustomMaterialView view, IEmbeddedMaterial material);

    /**
     * Same as the other overload, with an added float height.
     */
    View registerCustomMaterialView(ICustomMaterialView view, IEmbeddedMaterial material, float height);

    IMaterialMediaView createMaterialMediaView();

    IMaterialView createMaterialView(IMaterialViewStyle style);

    IMaterialImageView createMaterialImageView();

    void initArmadaManager(Context context, Context hostContext, List<IPlatform> platforms,
                           IArmadaDataCollector dataCollector, IUtility utility);

    /**
     * Adds an IMaterialSettings store of switches and configs to the arguments of the overload
     * above.
     */
    void initArmadaManager(Context context, Context hostContext, List<IPlatform> platforms,
                           IMaterialSettings materialSettings, IArmadaDataCollector dataCollector, IUtility utility);

    void setDebugMode(boolean debugMode);

    /**
     * Sets the choice that the int overload below reads back.
     */
    void allowPersonalizedMaterial(boolean allow);

    /** 1 when personalised materials are allowed, 0 when refused. */
    int allowPersonalizedMaterial();
}
