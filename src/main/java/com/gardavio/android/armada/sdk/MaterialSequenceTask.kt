/*
 * MaterialSlot that tries its loaders one at a time in list order, moving on only after the
 * current one fails. load() resets the position and starts the first usable loader, passing no
 * extras on that first attempt. onFailed calls loadNext to continue from currentIndex + 1 with the
 * saved onlyReady, request type and extras, and hands the failure to the superclass only when no
 * loader is left. If load() finds no usable loader, it clears isBusy and asks the handler to
 * advance past this slot.
 */
package com.gardavio.android.armada.sdk

import android.content.Context
import com.gardavio.android.armada.api.MaterialRequestType
import com.gardavio.android.armada.loader.BaseLoader
import com.gardavio.android.armada.utility.ArmadaLogger
import com.yz.fortune.runner.StringFog

internal class MaterialSequenceTask(
        placement: PlacementInfo,
        autoReload: Boolean,
        delay: Int,
        slotHandler: MaterialLoader,
        loaders: List<BaseLoader>,
        maxSlots: Int
) : MaterialSlot(placement, false, autoReload, delay, slotHandler, loaders, maxSlots, false) {
    /**
     * -1 means no loader has been started in this sequence.
     */
    private var currentIndex = -1
    private var requestType = MaterialRequestType.RT
    private var extras: Map<String, Any>? = null
    private var onlyReady: Boolean = false

    override fun load(context: Context, onlyReady: Boolean, requestType: MaterialRequestType, extras: Map<String, Any>?) {
        // A call made while a sequence is running is dropped.
        if (isBusy) {
            return
        }

        isBusy = true
        isStarted = true
        currentIndex = -1
        this.onlyReady = onlyReady
        this.requestType = requestType
        this.extras = extras

        // start the first loader that can work; the first attempt carries no extras
        var i = 0
        val size = loaders.size
        while (i < size) {
            val loader = loaders.get(i)
            // A loader is skipped when its state cannot work, when it reports an error message, or
            // when onlyReady is set and it is not ready.
            if (loader.getState().canWork()) {
                val errorMessage = loader.getErrorMessage()
                if (errorMessage != null) {
                    if (ArmadaManager.sDebugMode) {
                        ArmadaLogger.verbose(tag, loader.getName() + StringFog.decrypt("") + errorMessage)
                    }
                } else {
                    if (!onlyReady || loader.isReady()) {
                        currentIndex = i
                        loader.setListener(this)
                        loader.load(context, requestType, onlyReady, null)
                        break
                    } else {
                        if (ArmadaManager.sDebugMode) {
                            ArmadaLogger.verbose(tag, loader.getName() + StringFog.decrypt(""))
                        }
                    }
                }
            }
            i++
        }
        // Example: if all three loaders report errors, currentIndex stays -1 and the handler moves
        // on.
        if (currentIndex < 0) {
            isBusy = false
            handler.advanceToNext(this, false)
        }
    }

    private fun loadNext(): Boolean {
        // Without a host context this counts as no loader left, so onFailed reports the failure.
        val context = ArmadaManager.sHostContext ?: return false
        // Example: with currentIndex 1 of 4 loaders, index 2 is tried and then 3.
        var i = currentIndex + 1
        val size = loaders.size
        while (i < size) {
            val loader = loaders.get(i)
            if (loader.getState().canWork()) {
                val errorMessage = loader.getErrorMessage()
                if (errorMessage != null) {
                    if (ArmadaManager.sDebugMode) {
                        ArmadaLogger.verbose(tag, loader.getName() + StringFog.decrypt("") + errorMessage)
                    }
                } else {
                    if (!onlyReady || loader.isReady()) {
                        currentIndex = i
                        loader.setListener(this)
                        loader.load(context, requestType, onlyReady, extras)
                        return true
                    } else {
                        if (ArmadaManager.sDebugMode) {
                            ArmadaLogger.verbose(tag, loader.getName() + StringFog.decrypt(""))
                        }
                    }
                }

            }
            i++
        }
        return false
    }

    override fun onReady() {
        super.onReady()
    }

    override fun onFailed() {
        if (!loadNext()) {
            // The superclass hears of a failure only after every later loader was tried or
            // skipped.
            super.onFailed()
        }
    }

    /**
     * Empty overrides with no super call, so the superclass handling of these callbacks does not
     * run for this slot.
     */
    override fun onShown() {

    }

    override fun onClosed() {

    }
}
