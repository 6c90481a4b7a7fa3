package com.gardavio.android.armada.sdk.impression

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The pending impressions, kept across starts until they are reported.
 */
class Impression private constructor() {
    private var prefs: SharedPreferences? = null
    private val items = ArrayList<ImpressionItem>()

    val impressions: List<ImpressionItem>
        get() = synchronized(this) { ArrayList(items) }

    fun init(context: Context) = synchronized(this) {
        val store = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        prefs = store
        items.clear()
        store.getString(KEY, null)?.let {
            items.addAll(Gson().fromJson<List<ImpressionItem>>(it, object : TypeToken<List<ImpressionItem>>() {}.type))
        }
    }

    /** Keeps [item], in place of a kept one with the same id. */
    fun add(item: ImpressionItem) = synchronized(this) {
        items.removeAll { it.id == item.id }
        items.add(item)
        save()
    }

    fun clearImpressions() = synchronized(this) {
        items.clear()
        save()
    }

    private fun save() {
        prefs?.edit()?.putString(KEY, Gson().toJson(items))?.apply()
    }

    companion object {
        private const val PREFS = "armada_impressions"
        private const val KEY = "pending"

        val instance = Impression()
    }
}
