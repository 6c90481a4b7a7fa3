package com.gardavio.android.armada.api;

/**
 * Why a space has no material: N none, NF no fill, CFG config, NT no network, MM low memory, TU no source,
 * FBD forbidden; and why a popup did not show: SF show failed, SO offline, DL in a call, OS not allowed now,
 * SEQ another popup is showing.
 */
public enum MaterialErrorCode {
    N(0), NF(1), CFG(2), NT(3), MM(4), TU(5), FBD(6), SF(7), SO(8), DL(9), OS(10), SEQ(11);

    private final int errorCode;

    MaterialErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
