// Stand-in for the maker's event names (com.nip.i.Pas), which no registry serves: the ad events WKBaseJsMaterial tracks.
package com.nip.i;

public final class Pas {
    private Pas() {
    }

    public static final class Ad {
        public static final String AD_SHOWN = "ad_shown";
        public static final String AD_CLICK = "ad_click";

        private Ad() {
        }
    }
}
