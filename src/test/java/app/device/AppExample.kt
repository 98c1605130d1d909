/*
 * The program started as on a device: MainActivity under Robolectric, with connected networks and
 * the Play Store installed, and the stand-in Dart side calling every method of the three channels
 * and creating both banner views. Each call is printed with its reply, and so is every call that
 * the platform sends back. Run it with: mvn test -Dtest=AppExample
 */
package app.device

import android.net.ConnectivityManager
import android.view.ViewGroup
import com.facebook.ads.AudienceNetworkAds
import countrylookup.CountryLookupServer
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppExample {
    @Test
    fun run() {
        val context = RuntimeEnvironment.getApplication()
        installPlayStore()
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        // The ad network's dashboard: this placement is set up as a rewarded interstitial.
        AudienceNetworkAds.PLACEMENT_FORMATS["rewarded-interstitial-placement"] = "rewarded_interstitial"
        connectivity.allNetworks.forEach { connectivity.validate(it) }
        val countries = connectivity.allNetworks.associate {
            ShadowEgressNetwork.sourceAddress(shadowOf(it).netId) to if (shadowOf(it).netId == 0) "DE" else "FR"
        }
        CountryLookupServer(countries).use { server ->
            System.setProperty("app.device.countryLookupUrl", server.url())
            val host = Host()
            fun call(channel: String, method: String, arguments: Any? = null) =
                println("$channel $method $arguments -> ${host.call(channel, method, arguments)}")

            call(META_ADS, "init")
            call(META_ADS, "loadInterstitial", mapOf("placementId" to "interstitial-placement"))
            call(META_ADS, "showInterstitial", mapOf("placementId" to "interstitial-placement"))
            call(META_ADS, "loadRewarded", mapOf("placementId" to "rewarded-placement"))
            call(META_ADS, "showRewarded", mapOf("placementId" to "rewarded-placement"))
            call(META_ADS, "loadRewarded", mapOf("placementId" to "rewarded-interstitial-placement"))
            call(META_ADS, "showRewarded", mapOf("placementId" to "rewarded-interstitial-placement"))
            for (viewType in listOf(META_BANNER, META_NATIVE_BANNER)) {
                val view = host.createView(viewType, mapOf("placementId" to "$viewType-placement"))
                host.idle()
                val container = view.view as ViewGroup
                println("view $viewType holds ${(0 until container.childCount).map { container.getChildAt(it) }}")
                view.dispose()
            }
            call(META_ADS, "clear")
            call(PLAY_INTEGRITY, "getToken", mapOf("nonce" to "example-nonce", "cloudProjectNumber" to 123456789L))
            call(AD_COUNTRY, "start")
            call(AD_COUNTRY, "country")
            val lost = connectivity.allNetworks.last()
            shadowOf(connectivity).removeNetwork(lost)
            shadowOf(connectivity).networkCallbacks.forEach { it.onLost(lost) }
            host.idle(Duration.ofSeconds(1))
            call(AD_COUNTRY, "country")
            host.controller.destroy()
            call(AD_COUNTRY, "country")
            for ((channel, calls) in host.dart.heard) calls.forEach { println("platform -> $channel $it") }
            System.clearProperty("app.device.countryLookupUrl")
        }
    }
}
