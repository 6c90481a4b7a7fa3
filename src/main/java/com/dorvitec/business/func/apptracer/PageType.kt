/*
 * Two page kinds, activity and fragment; the constant names are lowercase as written.
 */
package com.dorvitec.business.func.apptracer

enum class PageType {
    activity, fragment
}
