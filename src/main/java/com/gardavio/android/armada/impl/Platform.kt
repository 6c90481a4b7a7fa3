/*
 * Each Platform entry answers every material kind except the special strip with a StandInType. Its
 * name joins the platform and the kind, and its source number picks what StandIn builds: 3 a
 * strip, 4 an incentive, 5 a notification, any other an embedded material. requestMaterial builds
 * the asked number of StandIns at once and posts them back as one success. Each StandIn renders
 * locally from its title, description and packaged icon, and reports through its MaterialImpl
 * base.
 */
package com.gardavio.android.armada.impl

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.gardavio.android.armada.R
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.api.StripSize
import com.gardavio.android.armada.sdk.ArmadaManager
import org.json.JSONObject

/**
 * The platforms (ad networks) armada loads from. The networks are not part of this build: each entry is a stand-in
 * whose loader types answer a request with materials made from that request (space, placement, index), with no network.
 */
enum class Platform(override val platformName: String) : IPlatform {
    am("am"), mp("mp"), vg("vg");

    /**
     * Embedded and popup types share source 1, so both are answered with Embedded materials.
     */
    override val embeddedType: IMaterialLoaderType? = StandInType(this, "native", 1)
    override val stripType: IMaterialLoaderType? = StandInType(this, "banner", 3)
    override val specialStripType: IMaterialLoaderType? = null
    // the stand-in's full-screen materials are native ones, which armada shows in its carrier activity
    override val popupType: IMaterialLoaderType? = StandInType(this, "interstitial", 1)
    override val incentiveType: IMaterialLoaderType? = StandInType(this, "rewarded", 4)
    override val notificationType: IMaterialLoaderType? = StandInType(this, "notification", 5)

    /**
     * The flag is held by the enum constant, so it lasts for the process and initialize runs its
     * body once per entry.
     */
    private var initialized = false

    // a stand-in needs no key from the host's config
    override fun checkInitConfig(context: Context, config: JSONObject): Boolean = true

    override fun initialize(context: Context) {
        if (initialized) {
            return
        }
        initialized = true
        // Only am and mp register with GdprConsentRecorder.
        if (this != vg) {
            GdprConsentRecorder.registerPlatformObject(this, platformName)
        }
    }
}

internal class StandInType(private val plf: Platform, kind: String, private val source: Int) : IMaterialLoaderType {
    private val name = plf.platformName + "_" + kind

    override fun getTypeName(): String = name

    override fun canWork(): Boolean = true

    override fun needPlacement(): Boolean = false

    override fun getSourceType(): Int = source

    override fun getPlatform(): IPlatform = plf

    override fun createLoadImpl(space: Int, placement: String, size: StripSize?): LoadImpl = StandInLoadImpl(this, space, placement)
}

/** Answers each request, on the looper it came from, with the materials the request asks for. */
internal class StandInLoadImpl(private val type: StandInType, space: Int, placement: String) : LoadImpl(space, placement) {
    /**
     * Each createLoadImpl call makes a new StandInLoadImpl, so this counter starts at 0 per load
     * impl. Example: a request for 2 gives indexes 0 and 1, and a following request for 3 gives 2,
     * 3 and 4.
     */
    private var served = 0

    /**
     * Example: am gives 1, mp 2, vg 3. The cast holds because a StandInType always wraps a
     * Platform.
     */
    override fun getSspId(): Int = (type.platform as Platform).ordinal + 1

    /**
     * BaseLoader posts its timeout task only when supportTimeOut is true, so this 0 is never used
     * as a delay.
     */
    override fun getMaxTimeOutTime(): Long = 0L

    override fun supportTimeOut(): Boolean = false

    // never called: the stand-in does not time out
    override fun onTimeOut() {}

    override fun getLoaderType(): IMaterialLoaderType = type

    override fun requestMaterial(context: Context, count: Int) {
        val app = context.applicationContext
        val impls = (0 until count).map { StandIn(app, type, mSpace, mPlacement, served++) }
        // A thread without a looper falls back to the main looper.
        val looper = Looper.myLooper() ?: Looper.getMainLooper()
        // Posting makes the answer arrive after requestMaterial has returned, even for a count of
        // 0, which yields an empty list.
        Handler(looper).post { onLoadSucceed(impls.map { it.impl }) }
    }
}

/** The material of a stand-in answer, of the kind its loader type's source type names. */
internal class StandIn(val context: Context, val type: StandInType, val space: Int, val placement: String, val index: Int) {
    /**
     * Example: type am_native, space 3, placement "home" and index 0 give "am_native 3/home #0".
     */
    val title = type.typeName + " " + space + "/" + placement + " #" + index
    val description = "Material " + index + " of space " + space
    val iconUrl = "android.resource://" + context.packageName + "/" + R.drawable.armada_material_icon
    val impl: MaterialImpl = when (type.sourceType) {
        3 -> Strip()
        4 -> Incentive()
        5 -> Notice()
        else -> Embedded()
    }

    inner class Embedded : EmbeddedMaterialImpl() {
        private val clickViews = ArrayList<View>()

        /**
         * The type is 10 plus the source: 11 for embedded or popup, 13 strip, 14 incentive, 15
         * notification.
         */
        override fun getMaterialType(): Int = 10 + type.sourceType
        override fun getTitle(): String = title
        override fun getDescription(): String = description
        override fun getActionTitle(): String = "Open"
        override fun getIconUrl(): String = iconUrl
        override fun getBannerUrl(): String = iconUrl

        override fun registerView(context: Context, view: View): Boolean = registerView(context, view, listOf(view))

        override fun registerView(context: Context, view: View, clickableViews: List<View>): Boolean {
            // Listeners of an earlier registration are cleared first, so re-registering leaves no
            // stale clickable views.
            unRegisterView()
            clickViews.addAll(clickableViews)
            clickViews.forEach { it.setOnClickListener { onClick() } }
            return true
        }

        override fun unRegisterView() {
            clickViews.forEach { it.setOnClickListener(null) }
            clickViews.clear()
        }

        override fun destroy() = unRegisterView()
    }

    inner class Strip : StripMaterialImpl() {
        private var banner: TextView? = null
        private var paused = false

        override fun getMaterialType(): Int = 10 + type.sourceType

        override fun getAdView(): View? = banner

        /**
         * Each call makes and adds a new TextView and replaces the tracked banner, then reports
         * shown before loaded. It always returns true.
         */
        override fun addStrip(container: ViewGroup): Boolean {
            val view = TextView(container.context).apply {
                text = title
                setBackgroundResource(R.color.armada_strip_background)
                setOnClickListener { onClick() }
            }
            banner = view
            container.addView(view)
            onSSPShown()
            onStripLoaded()
            return true
        }

        override fun pause() {
            paused = true
        }

        // the stand-in banner refreshes when it comes back
        override fun resume() {
            if (paused) {
                paused = false
                // Loaded is reported again only when a banner was added and pause came first.
                banner?.let { onStripLoaded() }
            }
        }

        /**
         * Detaches the banner from whatever ViewGroup holds it; with no banner, nothing happens.
         */
        override fun destroy() {
            (banner?.parent as? ViewGroup)?.removeView(banner)
            banner = null
        }
    }

    inner class Incentive : IncentiveMaterialImpl() {
        override fun getMaterialType(): Int = 10 + type.sourceType

        // the stand-in plays no video: it rewards and closes at once
        override fun show(context: Context): Boolean {
            // Posted to the main looper, so show returns true before the callbacks run, in order:
            // shown, a reward of 1 with the type name, then dismiss.
            Handler(Looper.getMainLooper()).post {
                onSSPShown()
                onRewarded(1f, type.typeName)
                onDismiss()
            }
            return true
        }

        override fun destroy() {}
    }

    inner class Notice : NotificationMaterialImpl() {
        override fun getMaterialType(): Int = 10 + type.sourceType

        override fun showAsNotification() {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On Android O and later a channel is required: the host utility's channel, else
                // an "armada" channel of default importance. It is created before the builder uses
                // its id.
                val channel = ArmadaManager.sUtility?.notificationChannel
                    ?: NotificationChannel("armada", "Armada", NotificationManager.IMPORTANCE_DEFAULT)
                manager.createNotificationChannel(channel)
                Notification.Builder(context, channel.id)
            } else {
                Notification.Builder(context)
            }
            builder.setSmallIcon(R.drawable.armada_material_icon).setContentTitle(title).setContentText(description)
            // The id joins space and index; for example, space 3 and index 7 give 307. Showing the
            // same material again replaces its notification.
            manager.notify(space * 100 + index, builder.build())
            onSSPShown()
        }

        override fun destroy() {}
    }
}
