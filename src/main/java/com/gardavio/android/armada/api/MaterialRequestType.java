package com.gardavio.android.armada.api;

/**
 * Request type: RT a request of the host, AT auto cache, RF refresh, PRL a serial load.
 */
public enum MaterialRequestType {
    RT, AT, RF, PRL
}
