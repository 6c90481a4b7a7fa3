/*
 * Loader that reports a fixed capacity of one and wraps each loaded item in an IncentiveMaterial
 * carrying the placement key and count. countValid counts unexpired materials, then removes
 * expired ones through cleanExpired.
 */
package com.gardavio.android.armada.loader

import com.gardavio.android.armada.core.BaseMaterial
import com.gardavio.android.armada.core.IncentiveMaterial
import com.gardavio.android.armada.impl.LoadImpl
import com.gardavio.android.armada.impl.MaterialImpl
import com.gardavio.android.armada.sdk.PlacementInfo

class SingleLoader(
  placementInfo: PlacementInfo,
  loadImpl: LoadImpl,
  key: String?,
  count: Int
) : BaseLoader(placementInfo = placementInfo, loadImpl = loadImpl, placementKey = key, count = count) {

  /**
   * Ignores the placement's configured capacity.
   */
  override fun getCapacity() = 1

  override fun createMaterial(material: MaterialImpl): BaseMaterial =
    IncentiveMaterial(getPlacement(), material, getPlacementKey(), getCount())

  override fun countValid(): Int {
    var count = 0
    getMaterials().forEach {
      if (!it.isExpired) {
        ++count
      }
    }
    cleanExpired()
    return count
  }
}
