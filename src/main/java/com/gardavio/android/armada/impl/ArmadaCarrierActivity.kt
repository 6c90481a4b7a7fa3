/*
 * onCreate looks the material up once by its long id extra and picks how to show it by the
 * wrapper's class. An EmbeddedMaterial is rendered into a material view styled by its popup
 * template. A strip adds itself to the container, and an incentive is shown with this activity as
 * its context. The activity holds the withdrawn material until onDestroy closes it, and every back
 * press passes through BackPressGate first.
 */
package com.gardavio.android.armada.impl

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.gardavio.android.armada.R
import com.gardavio.android.armada.api.IMaterialViewStyle
import com.gardavio.android.armada.core.BaseMaterial
import com.gardavio.android.armada.core.EmbeddedMaterial
import com.gardavio.android.armada.core.IncentiveMaterialWrapper
import com.gardavio.android.armada.core.StripLoaderWrapper

/**
 * Shows a popup material full screen: it takes the material deposited under its intent's id back from the manager
 * (withDrawMaterial), styles it by the space's popup template, and closes the material when it finishes. Back works
 * once BackPressGate allows it.
 */
open class ArmadaCarrierActivity : AppCompatActivity() {

    private var material: BaseMaterial? = null
    private lateinit var backGate: BackPressGate

    /** Sets the title the task shows. */
    protected val titleSetter: Activity?
        get() = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backGate = BackPressGate(this)
        val id = intent.getLongExtra(materialIdKey, 0L)
        val popup = ArmadaInitializer.sArmada?.armadaManager?.withDrawMaterial(id) as? BaseMaterial
        // Nothing is stored under the id, or it is not a BaseMaterial, so the activity finishes
        // before any layout is set.
        if (popup == null) {
            finish()
            return
        }
        material = popup
        setContentView(R.layout.armada_carrier_activity)
        findCachedView(R.id.armada_close)?.setOnClickListener { finish() }
        val container = findCachedView(R.id.armada_carrier_container) as ViewGroup
        when (popup) {
            is EmbeddedMaterial -> {
                val view = ArmadaInitializer.sArmada?.createMaterialView(templateStyle(popup.placementInfo.popUpTemplate))
                // When no view is made or setMaterial refuses the material, nothing is added to
                // the container. A missing ad unit id goes in as an empty string.
                if (view != null && view.setMaterial(popup.material, intent.getStringExtra(adUnitIdKey) ?: "")) {
                    container.addView(view.view)
                }
            }
            is StripLoaderWrapper -> popup.material.addStrip(container)
            is IncentiveMaterialWrapper -> {
                popup.material.setOnMaterialCloseListener { finish() }
                popup.material.show(this)
            }
        }
    }

    /**
     * A null or unknown template gives a null style, and the view is then built with no style.
     */
    private fun templateStyle(template: String?): IMaterialViewStyle? = when (template) {
        "full_screen_4" -> FullScreen4Style(this)
        "full_screen_5" -> FullScreen5Style(this)
        "full_screen_exit" -> FullScreenExitStyle(this)
        "full_screen_poster_1" -> FullScreenPoster1Style(this)
        "full_screen_poster_2" -> FullScreenPoster2Style(this)
        else -> null
    }

    open fun findCachedView(viewId: Int): View? = findViewById(viewId)

    /** Nothing is cached here; a subclass that caches its views drops them. */
    open fun clearViewCache() {}

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (backGate.isBackable()) {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // This runs on every destroy, also after the close button or the incentive's close
        // listener has finished the activity.
        material?.onClose()
        material = null
        clearViewCache()
        super.onDestroy()
    }

    companion object {
        const val materialIdKey = "armada_material_id"
        const val adUnitIdKey = "armada_ad_unit_id"
    }
}
