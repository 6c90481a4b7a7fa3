/*
 * Returns a value as non-null, or throws NullPointerException carrying the caller's message.
 */
package com.dorvitec.business.utils

object ObjectHelper{


    @Throws(NullPointerException::class)
    fun <T : Any> requireNonNull(o: T?, message: String): T {
        if (null == o)
            throw NullPointerException(message)
        return o
    }
}
