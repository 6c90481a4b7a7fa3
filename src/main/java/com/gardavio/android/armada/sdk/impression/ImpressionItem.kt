package com.gardavio.android.armada.sdk.impression

/**
 * One impression of a material, as [ImpressionReporter] reports it.
 */
class ImpressionItem(
    var id: String = "",
    var name: String = "",
    var type: Int = 0,
    var source: String = "",
    var network: String = "",
    var placement: String = "",
    var format: String = "",
    var price: Double = 0.0,
    var currency: String = "",
    var count: Int = 0,
    var startTime: Long = 0L,
    var value1: Int = 0,
    var value2: Int = 0,
    var extra1: String? = null,
    var extra2: String? = null,
    var extra: String? = null,
    var primary: Field = Field(),
    var secondary: Field = Field(),
    var tertiary: Field = Field(),
    var quaternary: Field = Field(),
    var isLoaded: Boolean = false,
    var loadCount: Int = 0,
    var active: Boolean = false
) {
    class Field(val key: String = "", val value: String = "")
}
