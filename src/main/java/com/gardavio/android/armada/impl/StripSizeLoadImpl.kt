/*
 * A LoadImpl that keeps a nullable StripSize for its subclasses to read or change.
 */
package com.gardavio.android.armada.impl

import com.gardavio.android.armada.api.StripSize

internal abstract class StripSizeLoadImpl(space: Int, placement: String, stripSize: StripSize?) : LoadImpl(space, placement) {

    protected var stripSize: StripSize? = stripSize
}
