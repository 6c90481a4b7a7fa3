/*
 * BaseLoader variant that runs on the main looper and takes its capacity from the placement
 * config. It wraps each loaded item in a StripLoader material built with the placement key and
 * count. The display, success and failure overrides only defer to BaseLoader. countValid counts
 * unexpired materials first and then asks the base class to drop the expired ones.
 */
package com.gardavio.android.armada.loader

import android.content.Context
import android.os.Looper

import com.gardavio.android.armada.core.BaseMaterial
import com.gardavio.android.armada.core.StripLoader
import com.gardavio.android.armada.impl.LoadImpl
import com.gardavio.android.armada.impl.MaterialImpl
import com.gardavio.android.armada.sdk.PlacementInfo

class CallbackLoader constructor(
    placementInfo: PlacementInfo,
    loadImpl: LoadImpl,
    key: String?,
    count: Int
) : BaseLoader(placementInfo = placementInfo, loadImpl = loadImpl, placementKey = key, count = count) {

  override fun getCapacity() = capacity

  /**
   * Read once from placementInfo when the loader is constructed.
   */
  private val capacity = placementInfo.getCapacity()

  override fun getLooper(): Looper = Looper.getMainLooper()

  override fun display(context: Context, index: Int, removeAfterDisplay: Boolean) {
    super.display(context, index, removeAfterDisplay)
  }

  override fun createMaterial(material: MaterialImpl): BaseMaterial =
    StripLoader(getPlacement(), material, getPlacementKey(), getCount())

  override fun onLoadSucceed(materialImpl: MaterialImpl) {
    super.onLoadSucceed(materialImpl)
  }

  override fun onLoadFailed(code: Int, message: String?) {
    super.onLoadFailed(code, message)
  }

  /**
   * Example: with three stored materials of which one is expired, this returns 2, and cleanExpired
   * then removes the expired one.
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
