// Stand-in for the Vungle ad SDK (com.vungle.warren.Vungle); the ad network is not rebuilt: it keeps the user's
// consent status, null until set.
package com.vungle.warren;

public final class Vungle {
    private static Consent sConsent;

    private Vungle() {
    }

    public enum Consent {
        OPTED_IN, OPTED_OUT
    }

    public static Consent getConsentStatus() {
        return sConsent;
    }

    public static void updateConsentStatus(Consent consent, String consentMessageVersion) {
        sConsent = consent;
    }
}
