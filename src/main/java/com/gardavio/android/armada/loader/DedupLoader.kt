/*
 * Loader that rejects duplicates by title. addMaterial wraps each loaded item in an AdMaterial,
 * and destroys and rejects it when a stored material already has the same non-null title. Accepted
 * items are stamped with request time, source, loader type, priority, group, extra and request
 * message. Each is preloaded only after setReadyFlag(true) and when ConfigStore allows preloading.
 * Each is reported to the corpse collector when a corpse key exists. countValid counts only for
 * one loader type name and returns 0 for all others.
 */
package com.gardavio.android.armada.loader

import android.content.Context

import com.gardavio.android.armada.core.AdMaterial
import com.gardavio.android.armada.core.BaseMaterial
import com.gardavio.android.armada.impl.LoadImpl
import com.gardavio.android.armada.impl.MaterialImpl
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.sdk.PlacementInfo
import com.gardavio.android.armada.utility.ConfigStore
import com.gardavio.android.armada.utility.TimeUtil
import com.yz.fortune.runner.StringFog

class DedupLoader(
  placementInfo: PlacementInfo,
  loadImpl: LoadImpl,
  key: String?,
  count: Int
) : BaseLoader(placementInfo = placementInfo, loadImpl = loadImpl, placementKey = key, count = count) {

  override fun getCapacity() = capacity
  private val capacity = placementInfo.getCapacity()

  /**
   * Starts false, so no material is preloaded until setReadyFlag(true) is called.
   */
  private var isReady: Boolean = false

  override fun addMaterial(material: MaterialImpl): Boolean {
    val baseMaterial = AdMaterial(getPlacement(), material, getPlacementKey(), getCount()).apply {
      title?.run {
        // The cast relies on every stored material being an AdMaterial, which holds because both
        // addMaterial and createMaterial build AdMaterial. Items with a null title skip this check
        // entirely.
        val sameAsOne = this@DedupLoader.getMaterials().any { (it as AdMaterial).title == this }
        if (sameAsOne) {
          material.destroy()
          // Non-local return out of addMaterial from inside apply and run. The wrapped impl is
          // destroyed and the new material is never added to the list.
          return false
        }
      }

      requestTime = TimeUtil.now()
      source = this@DedupLoader.getSource()
      loaderType = this@DedupLoader.getLoaderType()
      priority = this@DedupLoader.getPriority()
      group = this@DedupLoader.getGroup()
      extra = this@DedupLoader.getExtra()
      this@DedupLoader.getLoadImpl().getRequestMsg()?.let {
        this.requestMsg = it
      }
      // A null host context makes canShow return false, so no preload happens.
      if (canShow(ArmadaManager.sHostContext)) {
        preload()
      }

      material.searchId?.let {
        this.searchId = it
      }

      // Collect corpse
      this@DedupLoader.getCorpseKey()?.also {
        val collector = ArmadaManager.instance.corpseCollector
        collector?.collect(
          this@DedupLoader.getPlacement().getPlacementId(),
          it,
          corpseId(),
          this@DedupLoader.getCorpseTag(),
          requestTime
        )
      }
    }

    // Added only after all stamping, so the list never holds a half-configured material.
    getMaterials().add(baseMaterial)
    return true
  }

  override fun createMaterial(material: MaterialImpl): BaseMaterial =
    AdMaterial(getPlacement(), material, getPlacementKey(), getCount())

  fun setReadyFlag(flag: Boolean) {
    isReady = flag
  }

  fun canShow(context: Context?): Boolean {
    if (context == null) {
      return false
    }
    // Requires both the ready flag and at least one of the two ConfigStore checks.
    return isReady && (ConfigStore.canPreload(context) || ConfigStore.shouldPreload(context))
  }

  override fun countValid(): Int {
    var count = 0
    // For any other loader type, the count stays 0 and cleanExpired is not called.
    if (getLoaderType().typeName == StringFog.decrypt(
    "")) {
      getMaterials().forEach {
        if (!it.isExpired) {
          ++count
        }
      }
      cleanExpired()
    }
    return count
  }
}
