/*
 * A singleton that, after init, follows app foreground and background changes: entering the
 * foreground resets the collector processor's send count and starts accelerometer listening, and
 * entering the background stops it. Accelerometer samples are taken at most every 100 ms, and a
 * fast enough change sets a movement flag that stays set until resetMoveState clears it. init also
 * registers a battery broadcast receiver once. Touch events are forwarded to MotionEventProcessor
 * only while the account's anticheat setting is on, and companion helpers report downstream
 * bandwidth and the default proxy.
 */
package com.dorvitec.business.atc

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.IntentFilter
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.net.ConnectivityManager
import android.os.Build
import android.os.SystemClock
import android.view.MotionEvent
import com.dorvitec.business.func.apptracer.AppStateChangedListener
import com.dorvitec.business.wwkk
import com.yz.fortune.runner.StringFog
import java.lang.ref.WeakReference
import kotlin.math.sqrt

/**
 * Private constructor, so get() is the only way to obtain the instance.
 */
class AntiCheatHelper private constructor() {

    private var lastUpdateTime: Long = 0
    private var lastX = 0f
    private var lastY = 0f
    private var lastZ = 0f

    /**
     * Once set by a sensor sample it stays true; only resetMoveState clears it.
     */
    internal var isMoveInSection = false
        private set

    private var mSensorManager: SensorManager? = null
    private var mAccelerometerSensor: Sensor? = null

    fun init() {
        wwkk.tracer().addAppStateChangedListener(object : AppStateChangedListener {
            override fun onAppEnterForeground(source: String, reference: WeakReference<Activity>) {
                AntiCheatCollector.processor?.resetSendCount()
                registerSensorEventListener()
            }

            override fun onAppEnterBackground(source: String, reference: WeakReference<Activity>) {
                unregisterSensorEventListener()
            }
        })

        registerBatteryReceiver()
    }

    internal fun resetMoveState() {
        isMoveInSection = false
    }

    fun collectMainPageInfo(event: MotionEvent) {
        // A missing init object or a missing flag counts as disabled.
        val anticheatEnabled = wwkk.account().init?.isAnticheat ?: false
        if (anticheatEnabled) {
            MotionEventProcessor.process(wwkk.app().applicationContext , event, 0)
        }
    }

    private fun registerSensorEventListener() {
        // The manager is looked up once and reused on later foreground entries.
        if (mSensorManager == null) {
            mSensorManager = wwkk.app().getSystemService(StringFog.decrypt("")) as SensorManager
        }
        mAccelerometerSensor = mSensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        mSensorManager?.registerListener(mSensorEventListener, mAccelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL)
    }

    private val mSensorEventListener: SensorEventListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            val sensor = event.sensor
            if (sensor.type == Sensor.TYPE_ACCELEROMETER) {
                val curTime = SystemClock.elapsedRealtime()
                // lastUpdateTime starts at 0, so the first sample's interval is the whole time
                // since boot, which keeps its speed small.
                val diffTime = curTime - lastUpdateTime
                // Throttles to at most one sample per 100 ms and also keeps diffTime from being 0
                // in the division below.
                if (diffTime < 100) return
                lastUpdateTime = curTime
                val values = event.values
                if (values == null || values.size < 3) return
                val x = values[0]
                val y = values[1]
                val z = values[2]
                // Deltas use the previous accepted sample, which survives a background period, so
                // the first sample after resuming is compared against old values over a long
                // interval.
                val dx = x - lastX
                val dy = y - lastY
                val dz = z - lastZ
                lastX = x
                lastY = y
                lastZ = z
                // Acceleration change per elapsed time, scaled by 100
                val speed = sqrt((dx * dx + dy * dy + dz * dz).toDouble()) / diffTime * 100
                // Example: a delta of length 2.0 over 100 ms gives 2.0 / 100 * 100 = 2.0, which
                // sets the flag; length 0.5 over 200 ms gives 0.25, which does not.
                if (speed >= THRESHOLD_MOVE) {
                    isMoveInSection = true
                }
            }
        }

        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
        }
    }

    private fun unregisterSensorEventListener() {
        mSensorManager?.unregisterListener(mSensorEventListener, mAccelerometerSensor)
    }

    private fun registerBatteryReceiver() {
        val batteryReceiver: BroadcastReceiver = WKBaseBatteryReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction(StringFog.decrypt(""))
        wwkk.app().registerReceiver(batteryReceiver, intentFilter)
    }

    companion object {

        private var THRESHOLD_MOVE = 1.0f

        private var mHelper: AntiCheatHelper? = null

        /**
         * Checks without the lock first and again inside it, so only one instance is created even
         * with concurrent first calls.
         */
        fun get(): AntiCheatHelper? {
            val helper = mHelper
            if (helper == null) {
                synchronized(AntiCheatHelper::class.java) {
                    val lockedHelper = mHelper
                    if (lockedHelper == null) {
                        mHelper = AntiCheatHelper()
                    }
                }
            }
            return mHelper
        }

        internal fun getLinkDownstreamBandwidthKbps(): Long {
            val cm = wwkk.app().getSystemService(
                StringFog.decrypt("")
            ) as ConnectivityManager
            // Stays -1 below API 23, with no active network, or when the lookup throws, since a
            // null capabilities object fails at the !! and the exception is caught.
            var bandWidthkbps = -1
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    cm.run {
                        activeNetwork?.let {
                            val capabilities = getNetworkCapabilities(it)
                            bandWidthkbps = capabilities!!.linkDownstreamBandwidthKbps
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return bandWidthkbps.toLong()
        }

        fun getProxy(): String {
            return StringBuilder().apply {
                // A null host is appended as the text null, so the result always contains a colon
                // and a port.
                append(android.net.Proxy.getDefaultHost())
                append(":")
                append(android.net.Proxy.getDefaultPort())

            }.toString()
        }

    }
}
