package com.dorvitec.business.atc

/**
 * The facts of one touch event that the anti-cheat records; the field names are the record's keys.
 */
internal class MotionEventInfo {
    var in_active_area: String? = null
    var group: String? = null
    var action: String? = null
    var press_time: String? = null
    var pressure: String? = null
    var obscured: String? = null
    var accumulated_pressure: String? = null
    var accumulated_touch_major_distance: String? = null
    var accumulated_touch_minor_distance: String? = null
    var horizontal_distance: String? = null
    var vertical_distance: String? = null
    var touch_major_distance: String? = null
    var touch_minor_distance: String? = null
    var source: String? = null
    var tool_type: String? = null
    var device_id: String? = null
    var keyword: Int = 0
    var m_is_ok: String? = null
}
