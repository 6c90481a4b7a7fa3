package com.gardavio.android.armada.core

/**
 * A rewarded material shown as a popup: the carrier activity shows it.
 */
class IncentiveMaterialWrapper(material: IncentiveMaterial) : CarriedMaterial<IncentiveMaterial>(material)
