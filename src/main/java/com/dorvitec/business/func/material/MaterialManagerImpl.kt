/*
 * Registers one shared material manager with wwkk and hands out the enter, exit, resume and
 * enter-skip material singletons. registerInstance must run before wwkk can return this manager,
 * and resumeFragmentProvider must be set before anything reads it.
 */
package com.dorvitec.business.func.material

import android.app.Activity
import com.dorvitec.business.R
import com.dorvitec.business.func.material.enter.EnterMaterial
import com.dorvitec.business.func.material.enterskip.SplashCounterMaterial
import com.dorvitec.business.func.material.exit.ExitMaterial
import com.dorvitec.business.func.material.resume.ResumeMaterial
import com.dorvitec.business.wwkk

class MaterialManagerImpl private constructor() : MaterialManager {

    companion object {
        @Volatile
        private var instance: MaterialManagerImpl? = null

        /**
         * Uses double-checked locking on the volatile field, so repeated or concurrent calls
         * register the same instance.
         */
        fun registerInstance() {
            wwkk.Ext.setMaterialManager(instance ?: synchronized(this) {
                instance ?: MaterialManagerImpl().also { instance = it }
            })
        }
    }

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    override lateinit var resumeFragmentProvider: MaterialFragmentProvider

    override var isFixEnterConflict: Boolean = false

    override fun init() {
        // Goes through the registered manager and discards the returned resume material.
        wwkk.material().resume()
    }

    override fun enter(): EnterMaterial {
        return EnterMaterial.instance
    }

    override fun exit(): ExitMaterial {
        return ExitMaterial.instance
    }

    override fun resume(): ResumeMaterial {
        return ResumeMaterial.instance
    }

    override fun enterSkip(): SplashCounterMaterial {
        return SplashCounterMaterial.INSTANCE
    }

    /**
     * Matches the activity's simple class name exactly against each entry of the
     * fluyt_activity_list string array. A subclass with a different simple name does not match.
     */
    override fun isFluytActivity(activity: Activity): Boolean {
        @Suppress("LocalVariableName")
        val fluyt_activity_list = activity.resources.getStringArray(R.array.fluyt_activity_list)
        for (activityName in fluyt_activity_list) {
            if (activity.javaClass.simpleName == activityName) {
                return true
            }
        }
        return false
    }

    override fun destroy() {
    }

}
