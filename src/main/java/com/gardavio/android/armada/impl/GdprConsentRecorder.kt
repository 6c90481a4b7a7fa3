/*
 * Records GDPR data from ad platforms through sDataCollect. One path gathers each platform's
 * object and reports them, together with the server region and the personalized-material setting,
 * once every required platform has an object. The other path reports each platform's consent flag
 * whenever it is first set or changes. Both keep their state in in-memory maps keyed by platform
 * name.
 */
package com.gardavio.android.armada.impl

import com.yz.fortune.runner.StringFog

internal object GdprConsentRecorder {

    private val requiredPlatforms = arrayOf(Platform.am, Platform.mp)

    private val platformObjects = HashMap<String, Any>()

    private val platformConsents = HashMap<String, Boolean>()

    fun registerPlatformObject(platform: Platform, obj: Any?) {
        // A null object is ignored, and a platform that already has an object keeps its first one.
        if (null == obj) {
            return
        }
        if (platformObjects.containsKey(platform.platformName)) {
            return
        }
        platformObjects[platform.platformName] = obj

        // Only report once every required platform has registered its object
        if (requiredPlatforms.any { !it.platformName.let(platformObjects::containsKey) }) {
            return
        }

        val data = hashMapOf<String, Any>()
        ArmadaInitializer.sUtility?.serverRegion?.also {
            data[StringFog.decrypt("")] = it
        }
        ArmadaInitializer.sArmada?.allowPersonalizedMaterial()?.also {
            data[StringFog.decrypt("")] = it
        }
        // The map is walked only to copy each object into data under a key built from a fixed
        // prefix and the platform name.
        platformObjects.mapValues { entry ->
            entry.value.also {
                data[StringFog.decrypt("") + entry.key] = it
            }
        }

        ArmadaInitializer.sDataCollect?.recordGdprData(StringFog.decrypt(""), data)
    }

    fun recordPlatformConsent(platform: Platform, consent: Boolean) {
        // A repeated identical value is skipped; a first value or a changed one is stored and
        // reported.
        if (platformConsents.containsKey(platform.platformName) && platformConsents[platform.platformName] == consent) {
            return
        }
        platformConsents[platform.platformName] = consent

        val data = hashMapOf<String, Any>()

        data[StringFog.decrypt("")] = platform.platformName
        data[StringFog.decrypt("")] = consent

        ArmadaInitializer.sDataCollect?.recordGdprData(StringFog.decrypt(""), data)
    }
}
