/*
 * Builds JSON sampling records describing ad materials and MoPub views and passes them to
 * sSamplingClient.collect. Each function collects fields from one kind of source into a fresh
 * JSONObject and sends it under a fixed event name. A JSONException anywhere drops the whole
 * record without any output, and nothing is sent when the sampling client is absent.
 */
package com.gardavio.android.armada.impl

import com.android.cms.ads.loader.Material
import com.mopub.mobileads.MoPubView
import com.yz.fortune.runner.StringFog
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal object MaterialSamplingReporter {

    fun reportMaterial(materialImpl: MaterialImpl, originalMaterial: Material?) {
        // Without the loader's Material there is nothing to report, so the call returns before
        // building anything.
        originalMaterial ?: return
        try {
            val body = JSONObject()
            body.put(StringFog.decrypt(""), materialImpl.placement)
            body.put(StringFog.decrypt(""), materialImpl.materialSpace)
            body.put(StringFog.decrypt(""), materialImpl.sspId)
            body.put(StringFog.decrypt(""), materialImpl.getMaterialType())
            // URLs and bundle are optional; each key appears only when its value is non-null, and
            // the bundle becomes a nested object through JSONObject's constructor.
            originalMaterial.urls?.also { urls ->
                body.put(StringFog.decrypt(""), JSONArray(urls))
            }

            originalMaterial.bundle?.also { bundle ->
                val bundleJson = JSONObject(bundle)
                body.put(StringFog.decrypt(""), bundleJson)
            }
            ArmadaInitializer.sSamplingClient?.collect(StringFog.decrypt(""), body)
        } catch (e: JSONException) {
        }
    }

    fun reportMoPubView(mopubView: MoPubView?) {
        mopubView ?: return
        try {
            val body = JSONObject()
            // The view's load resources always go in, while the four ad response fields are added
            // only when a response exists.
            val resArray = JSONArray(mopubView.loadResources)
            body.put(StringFog.decrypt(""), resArray)
            mopubView.adResponse?.also {response ->
                body.put(StringFog.decrypt(""), response.adUnitId)
                body.put(StringFog.decrypt(""), response.adType)
                body.put(StringFog.decrypt(""), response.networkType)
                body.put(StringFog.decrypt(""), response.stringBody)
            }
            ArmadaInitializer.sSamplingClient?.collect(StringFog.decrypt(""), body)
        } catch (e: JSONException) {
        }
    }

    fun reportEmbeddedMaterial(embeddedMaterial: EmbeddedMaterialImpl) {
        try {
            val body = JSONObject()
            // The array always holds two entries, icon URL first and banner URL second.
            val resources = JSONArray()
            resources.put(embeddedMaterial.getIconUrl())
            resources.put(embeddedMaterial.getBannerUrl())
            body.put(StringFog.decrypt(""), resources)
            body.put(StringFog.decrypt(""), embeddedMaterial.placement)
            body.put(StringFog.decrypt(""), embeddedMaterial.materialSpace)
            body.put(StringFog.decrypt(""), embeddedMaterial.sspId)
            body.put(StringFog.decrypt(""), embeddedMaterial.getMaterialType())
            body.put(StringFog.decrypt(""), embeddedMaterial.getActionTitle())
            body.put(StringFog.decrypt(""), embeddedMaterial.getTitle())
            body.put(StringFog.decrypt(""), embeddedMaterial.getDescription())
            ArmadaInitializer.sSamplingClient?.collect(StringFog.decrypt(""), body)
        } catch (e: JSONException) {
        }
    }
}
