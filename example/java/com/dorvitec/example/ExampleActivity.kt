/*
 * Shows one embedded material in a full-screen material view. onCreate sets the view as the
 * content, then asks wwkk.fluyt() to fill it for the EMBEDDED space with the given layout. The
 * callback records the outcome in shownMaterial or failed, which ExampleStart polls.
 */
package com.dorvitec.example

import android.os.Bundle
import com.dorvitec.business.R
import com.dorvitec.business.base.WKBaseActivity
import com.dorvitec.business.func.fluyt.DefaultCustomMaterialView
import com.dorvitec.business.func.fluyt.FluytManager
import com.dorvitec.business.func.fluyt.WKBaseMaterialViewCompat
import com.dorvitec.business.wwkk
import com.gardavio.android.armada.api.IEmbeddedMaterial

/** The example's launcher: shows one embedded material through wwkk.fluyt() once it has loaded. */
class ExampleActivity : WKBaseActivity() {
    /**
     * lateinit: it is assigned first in onCreate, before it is handed to the fetch call.
     */
    lateinit var materialView: WKBaseMaterialViewCompat
    var shownMaterial: IEmbeddedMaterial? = null
    var failed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        materialView = WKBaseMaterialViewCompat(this)
        setContentView(materialView)
        // Neither callback touches the view; each only records which outcome arrived.
        wwkk.fluyt().showEmbeddedUseWKBase(
            ExampleConfig.EMBEDDED, materialView,
            DefaultCustomMaterialView(R.layout.template_wkbase_enter_skip_native),
            object : FluytManager.OnEmbeddedMaterialFetchCallback {
                override fun onSuccess(material: IEmbeddedMaterial) {
                    shownMaterial = material
                }

                override fun onFailed() {
                    failed = true
                }
            })
    }
}
