package com.gardavio.android.armada.core

/**
 * A strip material shown as a popup: the carrier activity puts its banner on a full screen.
 */
class StripLoaderWrapper(material: StripLoader) : CarriedMaterial<StripLoader>(material)
