package com.gardavio.android.armada.loader

import com.gardavio.android.armada.core.BaseMaterial
import com.gardavio.android.armada.core.NotificationMaterial
import com.gardavio.android.armada.impl.LoadImpl
import com.gardavio.android.armada.impl.MaterialImpl
import com.gardavio.android.armada.sdk.PlacementInfo
import com.gardavio.android.armada.utility.TimeUtil

/**
 * Queued loader for notification materials, which has only one item in queue.
 */
class QueuedLoader(
  placementInfo: PlacementInfo,
  loadImpl: LoadImpl,
  key: String?,
  count: Int
) : BaseLoader(placementInfo = placementInfo, loadImpl = loadImpl, placementKey = key, count = count) {

  /**
   * Reports a capacity of 1 whatever the placement config says.
   */
  override fun getCapacity() = 1

  /**
   * Unlike the strip and ad materials, this passes creation time and placement id instead of
   * placement key and count.
   */
  override fun createMaterial(material: MaterialImpl): BaseMaterial =
    NotificationMaterial(getPlacement(), material, TimeUtil.now(), getPlacement().placementId)

  /**
   * Counts unexpired materials first, then drops expired ones, so the result never includes an
   * expired item.
   */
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
