/*
 * Material view that, before handing a material to the superclass's setMaterial, lets a
 * MaterialViewBorderDelegate adjust this view's border for that material, then returns the
 * superclass result unchanged.
 */
package com.dorvitec.business.func.fluyt

import android.content.Context
import android.util.AttributeSet

import com.gardavio.android.armada.api.IArmada
import com.gardavio.android.armada.api.IEmbeddedMaterial
import com.gardavio.android.armada.compat.ArmadaViewCompat

class WKBaseFluytView : ArmadaViewCompat {
    private var mBorderDelegate: MaterialViewBorderDelegate? = null

    /**
     * Created on first access and reused on every later call.
     */
    val borderDelegate: MaterialViewBorderDelegate
        get() {
            if (mBorderDelegate == null) {
                mBorderDelegate = MaterialViewBorderDelegate()
            }
            return mBorderDelegate!!
        }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)


    override fun setMaterial(material: IEmbeddedMaterial, placement: String, armada: IArmada):Boolean {
        borderDelegate.adjustBorder(this, material)
        return super.setMaterial(material,placement ,armada )
    }
}
