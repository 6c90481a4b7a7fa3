package com.gardavio.android.armada.impl.consent;

import com.gardavio.android.armada.api.IArmada;
import com.gardavio.android.armada.impl.ArmadaInitializer;
import com.gardavio.android.armada.impl.GdprConsentRecorder;
import com.gardavio.android.armada.impl.Platform;
import com.vungle.warren.Vungle;
import com.yz.fortune.runner.StringFog;

public final class ConsentUpdater {
    private ConsentUpdater() {
    }

    public final void updateConsent() {
        try {
            IArmada sArmada = ArmadaInitializer.INSTANCE.getSArmada();
            if (sArmada != null && sArmada.allowPersonalizedMaterial() == 0 && Vungle.getConsentStatus() != Vungle.Consent.OPTED_OUT) {
                Vungle.updateConsentStatus(Vungle.Consent.OPTED_OUT, StringFog.decrypt(""));
                GdprConsentRecorder.INSTANCE.recordPlatformConsent(Platform.vg, false);
            } else if (sArmada != null && sArmada.allowPersonalizedMaterial() == 1 && Vungle.getConsentStatus() != Vungle.Consent.OPTED_IN) {
                Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN, StringFog.decrypt(""));
                GdprConsentRecorder.INSTANCE.recordPlatformConsent(Platform.vg, true);
            }
        } catch (Exception e) {
        }
    }

        public static final ConsentUpdater INSTANCE = new ConsentUpdater();
}
