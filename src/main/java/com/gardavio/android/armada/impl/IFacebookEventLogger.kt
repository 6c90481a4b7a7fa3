package com.gardavio.android.armada.impl

/**
 * The app-event logger of the Facebook network, which armada keeps for its platform (ArmadaManager.sFBEventLogger).
 */
interface IFacebookEventLogger
