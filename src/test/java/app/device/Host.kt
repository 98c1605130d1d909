/*
 * The device and Dart around the app, for the tests and the example: it launches MainActivity with
 * Robolectric, the clock some minutes past boot, and calls the channels as Dart does.
 */
package app.device

import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Looper
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.platform.PlatformView
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowSystemClock

const val META_ADS = "com.dunevpn.app/meta_ads"
const val PLAY_INTEGRITY = "com.dunevpn.app/play_integrity"
const val AD_COUNTRY = "com.dunevpn.app/ad_country"
const val META_BANNER = "com.dunevpn.app/meta_banner"
const val META_NATIVE_BANNER = "com.dunevpn.app/meta_native_banner"

class Host {
    init {
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5))
    }

    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    val dart: DartExecutor get() = controller.get().flutterEngine.dartExecutor

    /** Calls method on channel as Dart does and waits, running the main looper, for the reply. */
    fun call(channel: String, method: String, arguments: Any? = null): DartExecutor.Reply {
        val reply = dart.invokeFromDart(channel, method, arguments)
        val deadline = System.currentTimeMillis() + 10_000
        do {
            idle()
            if (reply.answered) break
            Thread.sleep(5)
        } while (System.currentTimeMillis() < deadline)
        return reply
    }

    /** Creates a platform view as Dart's AndroidView does. */
    fun createView(viewType: String, creationParams: Any?): PlatformView =
        controller.get().flutterEngine.platformViewsController.createFromDart(viewType, 0, creationParams)

    fun heard(channel: String): List<MethodCall> = dart.heard[channel].orEmpty()

    /** Lets the time pass and runs what the main looper has due by then. */
    fun idle(duration: Duration = Duration.ZERO) = shadowOf(Looper.getMainLooper()).idleFor(duration)
}

/** Makes network a validated, internet-capable network with link properties; a VPN when vpn. */
fun ConnectivityManager.validate(network: Network, vpn: Boolean = false) {
    val capabilities = ShadowNetworkCapabilities.newInstance()
    shadowOf(capabilities).apply {
        addTransportType(if (vpn) NetworkCapabilities.TRANSPORT_VPN else NetworkCapabilities.TRANSPORT_WIFI)
        addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        if (vpn) removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
        else addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
    }
    shadowOf(this).setNetworkCapabilities(network, capabilities)
    shadowOf(this).setLinkProperties(network, LinkProperties())
}

/** Installs the Play Store app, which preparing a Play Integrity token needs. */
fun installPlayStore() = shadowOf(RuntimeEnvironment.getApplication().packageManager)
    .installPackage(PackageInfo().apply { packageName = "com.android.vending" })
