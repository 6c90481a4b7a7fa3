package com.gardavio.android.armada.core

import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.api.MaterialViewElement
import com.gardavio.android.armada.loader.BaseLoader

/**
 * Which elements of a space's embedded materials take clicks: the space's config may name them per loader, the host
 * per loader type or for the whole space; a flag set to true makes the whole view clickable. The most specific wins.
 */
class ElementFilter {
    private class Rule(val elements: List<MaterialViewElement>, val wholeView: Boolean)

    private var spaceRule: Rule? = null
    private val typeRules = HashMap<IMaterialLoaderType, Rule>()
    private val loaderRules = HashMap<BaseLoader, Rule>()

    fun setClickableViews(elements: List<MaterialViewElement>, wholeView: Boolean) {
        spaceRule = Rule(elements, wholeView)
    }

    fun setClickableViews(type: IMaterialLoaderType, elements: List<MaterialViewElement>, wholeView: Boolean) {
        typeRules[type] = Rule(elements, wholeView)
    }

    fun putPlacementElements(loader: BaseLoader, elements: List<MaterialViewElement>, wholeView: Boolean) {
        loaderRules[loader] = Rule(elements, wholeView)
    }

    /** Gives an embedded material of the loader its clickable elements. */
    fun filter(loader: BaseLoader, material: BaseMaterial) {
        val rule = loaderRules[loader] ?: typeRules[loader.getLoaderType()] ?: spaceRule ?: return
        (material as? AdMaterial)?.setClickable(rule.elements, rule.wholeView)
    }
}
