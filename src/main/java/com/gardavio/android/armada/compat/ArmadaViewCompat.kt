package com.gardavio.android.armada.compat

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import com.gardavio.android.armada.api.IArmada
import com.gardavio.android.armada.api.IEmbeddedMaterial

/**
 * A container in the host's layout that shows an embedded material: the armada's material view, filled with
 * the material, becomes its only child.
 */
open class ArmadaViewCompat : FrameLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /** False, and the container keeps what it showed, when armada can't make the view or show the material. */
    open fun setMaterial(material: IEmbeddedMaterial, placement: String, armada: IArmada): Boolean {
        val materialView = armada.createMaterialView(null) ?: return false
        if (!materialView.setMaterial(material, placement)) {
            return false
        }
        val view = materialView.view
        (view.parent as? ViewGroup)?.removeView(view)
        removeAllViews()
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        return true
    }
}
