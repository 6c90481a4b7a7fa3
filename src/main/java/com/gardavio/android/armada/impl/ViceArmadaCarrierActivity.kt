/*
 * Carrier activity that sets its title to its own simple class name on create. It caches
 * findViewById results by id in a map created on first lookup, until clearViewCache empties it.
 */
package com.gardavio.android.armada.impl

import android.os.Bundle
import android.view.View

internal class ViceArmadaCarrierActivity : ArmadaCarrierActivity() {

    private var viewCache: HashMap<Int, View?>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If titleSetter is null, no title is set.
        titleSetter?.setTitle(ViceArmadaCarrierActivity::class.java.simpleName)
    }

    override fun findCachedView(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A stored null reads the same as a miss, so an id that finds no view is looked up again
        // on every call.
        var view = viewCache!![viewId]
        if (view == null) {
            view = findViewById(viewId)
            viewCache!![viewId] = view
        }
        return view
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }
}
