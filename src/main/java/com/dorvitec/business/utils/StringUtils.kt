/*
 * Runs the block with the string only when it is neither null nor empty.
 */
package com.dorvitec.business.utils

fun String?.ifNotNullOrEmpty(function: (String) -> Unit) {
    if (this != null) {
        if (this.length > 0) {
            function.invoke(this)
        }
    }
}
