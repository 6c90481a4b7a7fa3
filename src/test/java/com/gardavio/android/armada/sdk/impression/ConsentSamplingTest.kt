/*
 * Checks consent handling and material sampling through ArmadaInitializer.sArmada and the data
 * collector calls kept by TestHost. Setting consent to the value it already has must not add a
 * record. Every change is passed on to the Vungle SDK's consent status. The sampling reporter logs
 * each send under the SamplingClient tag. With a sampling ratio of 0 nothing is sent, but the
 * report is still recorded.
 */
package com.gardavio.android.armada.sdk.impression

import android.content.Context
import android.view.View
import com.gardavio.android.armada.impl.ArmadaInitializer
import com.gardavio.android.armada.impl.EmbeddedMaterialImpl
import com.gardavio.android.armada.impl.MaterialSamplingReporter
import com.gardavio.android.armada.sdk.policy.TestHost
import com.gardavio.android.sampling.controller.SamplingSettings
import com.vungle.warren.Vungle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ConsentSamplingTest {

    @Test
    fun consentChangesAreRecordedOnce() {
        TestHost.start()
        // sArmada is set by start; the !! fails if it wasn't.
        val armada = ArmadaInitializer.sArmada!!
        armada.allowPersonalizedMaterial(true)
        // Clearing after the first call keeps only the later changes in the records.
        TestHost.records.clear()
        armada.allowPersonalizedMaterial(false)
        // This repeats the value just set and must add no record.
        armada.allowPersonalizedMaterial(false)
        // The getter gives an int, 0 here for not allowed.
        assertEquals(0, armada.allowPersonalizedMaterial())
        assertEquals(Vungle.Consent.OPTED_OUT, Vungle.getConsentStatus())
        armada.allowPersonalizedMaterial(true)
        assertEquals(Vungle.Consent.OPTED_IN, Vungle.getConsentStatus())
        // platform and consent share one hidden key: the consent is the last word
        assertEquals(listOf(mapOf("" to false), mapOf("" to true)), TestHost.recorded("recordGdprData").map { it[1] })
    }

    @Test
    fun sampledMaterialIsSentOrDiscardedAndRecorded() {
        TestHost.start("http://sampling.test")
        // A minimal embedded material with fixed texts and type 1.
        val material = object : EmbeddedMaterialImpl() {
            override fun getTitle() = "Title"
            override fun getDescription() = "Description"
            override fun getActionTitle() = "Install"
            override fun getIconUrl() = "icon.png"
            override fun getBannerUrl() = "banner.png"
            override fun registerView(context: Context, view: View) = true
            override fun unRegisterView() {}
            override fun getMaterialType() = 1
            override fun destroy() {}
        }
        // Start may already have recorded internal data, so the count is taken before reporting.
        val before = TestHost.recorded("recordInternalData").size
        MaterialSamplingReporter.reportEmbeddedMaterial(material)
        val sent = ShadowLog.getLogsForTag("SamplingClient")
        assertEquals(1, sent.size)
        // The server url given to start comes first in the sent message, followed by "|".
        assertEquals(true, sent[0].msg.startsWith("http://sampling.test|"))
        // A ratio of 0 stops the next report from being sent.
        SamplingSettings().setSamplingRatio("", 0f)
        MaterialSamplingReporter.reportEmbeddedMaterial(material)
        assertEquals(1, ShadowLog.getLogsForTag("SamplingClient").size)
        // Both reports are recorded, whether sent or not.
        assertEquals(before + 2, TestHost.recorded("recordInternalData").size)
    }
}
