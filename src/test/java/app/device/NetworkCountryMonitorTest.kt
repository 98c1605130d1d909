package app.device

import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.NetworkInfo
import android.net.ProxyInfo
import android.provider.Settings
import com.sun.net.httpserver.HttpServer
import countrylookup.CountryLookupServer
import java.net.InetAddress
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkInfo

/** Two validated networks, 0 and 1, leave through 127.0.0.100 (DE) and 127.0.0.101 (FR). */
@RunWith(RobolectricTestRunner::class)
class NetworkCountryMonitorTest {
    private val context = RuntimeEnvironment.getApplication()
    private val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val networks = connectivity.allNetworks.onEach { connectivity.validate(it) }
    private val countries = mutableMapOf("127.0.0.100" to "DE", "127.0.0.101" to "FR")
    private val server = CountryLookupServer(countries).also {
        System.setProperty("app.device.countryLookupUrl", it.url())
    }
    private val host = Host()

    @After
    fun stopServer() {
        server.close()
        System.clearProperty("app.device.countryLookupUrl")
    }

    private fun startedCountry(): Any? {
        host.call(AD_COUNTRY, "start")
        return host.call(AD_COUNTRY, "country").value
    }

    private fun networkChanges() = host.heard(AD_COUNTRY).count { it.method == "networkChanged" }

    @Test
    fun startAnswersNullAndOnlyRealChangesReachDart() {
        val reply = host.call(AD_COUNTRY, "start")
        assertTrue(reply.answered && reply.errorCode == null && reply.value == null)
        val callbacks = shadowOf(connectivity).networkCallbacks
        callbacks.forEach { it.onAvailable(networks[0]) }
        host.idle()
        assertEquals(0, networkChanges())
        shadowOf(connectivity).removeNetwork(networks[1])
        callbacks.forEach { it.onLost(networks[1]) }
        host.idle()
        assertEquals(1, networkChanges())
    }

    @Test
    fun countryIsTheLastNetworksUnlessEitherIsRussian() {
        assertEquals("FR", startedCountry())
        countries["127.0.0.100"] = "RU"
        assertEquals("RU", host.call(AD_COUNTRY, "country").value)
    }

    @Test
    fun destroyingTheActivityStopsTheMonitor() {
        host.call(AD_COUNTRY, "start")
        host.controller.destroy()
        assertEquals(1, networkChanges())
        assertTrue(shadowOf(connectivity).networkCallbacks.isEmpty())
        assertTrue(host.call(AD_COUNTRY, "country").notImplemented)
    }

    @Test
    fun countryIsRefusedBeforeStartAndUnknownMethodsAreNotImplemented() {
        assertEquals("network_monitor_stopped", host.call(AD_COUNTRY, "country").errorCode)
        assertTrue(host.call(AD_COUNTRY, "stop").notImplemented)
    }

    @Test
    fun vpnLockdownAndKillSwitchSkipTheLookup() {
        Settings.Secure.putString(context.contentResolver, "always_on_vpn_lockdown", "1")
        assertNull(startedCountry())
        Settings.Secure.putString(context.contentResolver, "always_on_vpn_lockdown", "0")
        val preferences = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
        preferences.edit().putBoolean("flutter.kill_switch_enabled", true).commit()
        assertNull(host.call(AD_COUNTRY, "country").value)
        preferences.edit().putBoolean("flutter.kill_switch_remote_enabled", false).commit()
        assertEquals("FR", host.call(AD_COUNTRY, "country").value)
    }

    @Test
    fun proxyGivesNull() {
        shadowOf(connectivity).setLinkProperties(
            networks[0],
            LinkProperties().apply { httpProxy = ProxyInfo.buildDirectProxy("proxy.example", 8080) },
        )
        assertNull(startedCountry())
    }

    @Test
    fun oversizedOrInvalidAnswersGiveNull() {
        host.call(AD_COUNTRY, "start")
        for (answer in listOf("DEU", "XX", null)) {
            if (answer == null) countries.remove("127.0.0.101") else countries["127.0.0.101"] = answer
            assertNull(answer, host.call(AD_COUNTRY, "country").value)
        }
        val padded = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        padded.createContext("/") { exchange ->
            exchange.sendResponseHeaders(200, 0)
            exchange.responseBody.use { it.write("{\"country\":\"DE\",\"pad\":\"${"x".repeat(5000)}\"}".toByteArray()) }
        }
        padded.start()
        System.setProperty("app.device.countryLookupUrl", "http://127.0.0.1:${padded.address.port}/")
        assertNull(host.call(AD_COUNTRY, "country").value)
        padded.stop(0)
    }

    @Test
    fun vpnNetworksAreLeftOut() {
        val vpn = ShadowNetwork.newInstance(7)
        shadowOf(connectivity).addNetwork(
            vpn,
            ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_VPN, 0, true, NetworkInfo.State.CONNECTED,
            ),
        )
        connectivity.validate(vpn, vpn = true)
        countries["127.0.0.107"] = "RU"
        assertEquals("FR", startedCountry())
    }
}
