package com.gardavio.android.armada.impl

/**
 * The logger armada hands to the Facebook network; no platform of this build logs app events.
 */
class FacebookEventLogger : IFacebookEventLogger
