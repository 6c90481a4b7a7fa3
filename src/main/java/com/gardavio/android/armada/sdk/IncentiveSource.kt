package com.gardavio.android.armada.sdk

/**
 * The source of a rewarded space; its scheduleShow hands out an IncentiveMaterial.
 */
class IncentiveSource(placement: PlacementInfo) : MaterialLoader(placement)
