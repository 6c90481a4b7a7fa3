/*
 * Declares the hub that wwkk.material() returns, with one accessor for each kind of screen
 * material. wwkk.init calls init() after fluyt().init(), because each material fetches its popup
 * through wwkk.fluyt().
 */
package com.dorvitec.business.func.material

import android.app.Activity
import com.dorvitec.business.func.material.enter.EnterMaterial
import com.dorvitec.business.func.material.enterskip.SplashCounterMaterial
import com.dorvitec.business.func.material.exit.ExitMaterial
import com.dorvitec.business.func.material.resume.ResumeMaterial

/**
 * The screen materials of the app: enter, exit, resume and enter-skip.
 */
interface MaterialManager {
    var resumeFragmentProvider: MaterialFragmentProvider
    var isFixEnterConflict: Boolean
    fun init()
    fun enter(): EnterMaterial
    fun exit(): ExitMaterial
    fun resume(): ResumeMaterial
    /**
     * Returns the enter-skip material, whose class is SplashCounterMaterial.
     */
    fun enterSkip(): SplashCounterMaterial
    fun isFluytActivity(activity: Activity): Boolean
    fun destroy()
}
