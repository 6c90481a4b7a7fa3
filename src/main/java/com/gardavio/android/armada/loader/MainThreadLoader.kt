/*
 * Loader that runs on the main looper and takes its capacity from the placement config. It wraps
 * each loaded item in a PopupMaterial stamped with its creation time and the placement id.
 * countValid counts unexpired materials before calling cleanExpired, so expired entries are
 * excluded from the result and then dropped.
 */
package com.gardavio.android.armada.loader

import android.os.Looper

import com.gardavio.android.armada.core.BaseMaterial
import com.gardavio.android.armada.core.PopupMaterial
import com.gardavio.android.armada.impl.LoadImpl
import com.gardavio.android.armada.impl.MaterialImpl
import com.gardavio.android.armada.sdk.PlacementInfo
import com.gardavio.android.armada.utility.TimeUtil

class MainThreadLoader(
  placementInfo: PlacementInfo,
  loadImpl: LoadImpl,
  key: String?,
  count: Int
) : BaseLoader(placementInfo = placementInfo, loadImpl = loadImpl, placementKey = key, count = count) {

  override fun getCapacity() = capacity

  private val capacity = placementInfo.getCapacity()

  override fun getLooper(): Looper = Looper.getMainLooper()

  /**
   * The timestamp is taken when the material is created, which is what later expiry checks measure
   * from.
   */
  override fun createMaterial(material: MaterialImpl): BaseMaterial =
    PopupMaterial(getPlacement(), material, TimeUtil.now(), getPlacement().placementId)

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
