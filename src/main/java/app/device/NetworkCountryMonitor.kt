/*
 * Watches the device's networks and answers Dart's egress-country queries over a method channel.
 * The start call registers two connectivity callbacks. Every callback event posts a check to the
 * main thread, which rebuilds a text signature of the networks; if the signature differs from the
 * stored one, the check bumps a generation counter and sends networkChanged to Dart. A country
 * call records the current generation and runs the lookup on a background thread; if the network
 * changes in the meantime, the generation is stale and the reply is null. stop unregisters the
 * callbacks, makes pending lookups stale and shuts the executor down, after which the channel no
 * longer answers calls.
 */
package app.device

import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONObject

/// Reports network changes to Dart and looks up the egress country of the
/// validated non-VPN networks.
class NetworkCountryMonitor(
    private val context: Context,
    engine: FlutterEngine,
) {
    /**
     * The handler refers to fields declared below. This works because the handler runs only on
     * later calls, after construction has set them.
     */
    private val channel =
        MethodChannel(engine.dartExecutor.binaryMessenger, CHANNEL_NAME).apply {
            setMethodCallHandler { call, result ->
                when (call.method) {
                    "start" -> {
                        try {
                            // A repeated start while monitoring only reports success. The baseline
                            // is taken before registering, so callbacks delivered just after
                            // registration report a change only if the state really differs.
                            if (!monitoring) {
                                lastSignature = currentNetworkSignature()
                                val request =
                                    NetworkRequest.Builder()
                                        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                                        .build()
                                connectivityManager.registerNetworkCallback(request, allNetworkCallback)
                                // If this registration fails, the first callback is undone, so a
                                // failed start leaves nothing registered and monitoring stays
                                // false.
                                try {
                                    connectivityManager.registerDefaultNetworkCallback(defaultNetworkCallback)
                                } catch (error: Exception) {
                                    connectivityManager.unregisterNetworkCallback(allNetworkCallback)
                                    throw error
                                }
                                monitoring = true
                            }
                            result.success(null)
                        } catch (e: Exception) {
                            result.error(
                                "network_monitor",
                                "Could not monitor network changes",
                                null,
                            )
                        }
                    }
                    "country" -> {
                        // Queries are refused, not queued, when monitoring was never started or
                        // has been stopped.
                        if (!monitoring) {
                            result.error(
                                "network_monitor_stopped",
                                "Network monitor is not running",
                                null,
                            )
                            return@setMethodCallHandler
                        }
                        // The generation is checked before the lookup, between networks inside
                        // lookupCountry, and again when replying, so a result for a network that
                        // has since changed becomes null. Any exception during the lookup,
                        // including malformed JSON, also becomes a null country rather than a
                        // channel error.
                        val expectedGeneration = generation.get()
                        executor.execute {
                            val country = try {
                                if (generation.get() == expectedGeneration) lookupCountry(expectedGeneration) else null
                            } catch (e: Exception) {
                                null
                            }
                            // The reply goes back through the main looper, where platform channel
                            // results are delivered.
                            mainHandler.post {
                                result.success(if (generation.get() == expectedGeneration) country else null)
                            }
                        }
                    }
                    else -> result.notImplemented()
                }
            }
        }

    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * A single thread runs concurrent country calls one after another.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * Bumped on every detected change and on stop. A lookup counts only while the value it started
     * with is still current.
     */
    private val generation = AtomicInteger()
    /**
     * Set only after both callbacks are registered; checkNetworkChange ignores events while it is
     * false.
     */
    private var monitoring = false
    private var lastSignature = ""

    /**
     * Every event only schedules a check. The callback arguments are ignored because the check
     * re-reads all networks itself.
     */
    private val allNetworkCallback =
        object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) = scheduleNetworkCheck()

            override fun onCapabilitiesChanged(
                network: Network,
                capabilities: NetworkCapabilities,
            ) = scheduleNetworkCheck()

            override fun onLinkPropertiesChanged(
                network: Network,
                linkProperties: LinkProperties,
            ) = scheduleNetworkCheck()

            override fun onLost(network: Network) = scheduleNetworkCheck()
        }

    /**
     * Covers switches of the default network, which the signature records through activeNetwork.
     */
    private val defaultNetworkCallback =
        object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) = scheduleNetworkCheck()

            override fun onLost(network: Network) = scheduleNetworkCheck()
        }

    /**
     * networkChanged is sent before unregistering, so Dart learns that any country it holds is no
     * longer maintained. Unregister errors are swallowed so the rest of the cleanup still runs.
     */
    fun stop() {
        if (monitoring) {
            monitoring = false
            channel.invokeMethod("networkChanged", null)
            try {
                connectivityManager.unregisterNetworkCallback(allNetworkCallback)
            } catch (e: Exception) {
            }
            try {
                connectivityManager.unregisterNetworkCallback(defaultNetworkCallback)
            } catch (e: Exception) {
            }
        }
        // These steps run even if monitoring never started, so running and queued lookups reply
        // null and the executor is shut down for good.
        generation.incrementAndGet()
        channel.setMethodCallHandler(null)
        executor.shutdown()
    }

    // Describes the active network and every non-VPN network (addresses, routes,
    // DNS servers and proxies) so that any change can be detected.
    private fun currentNetworkSignature(): String =
        connectivityManager.allNetworks
            .mapNotNull { network ->
                val capabilities =
                    connectivityManager.getNetworkCapabilities(network)
                        ?: return@mapNotNull null
                // VPN networks are left out of the per-network entries; the activeNetwork prefix
                // still changes when the default network switches.
                if (!capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)) {
                    return@mapNotNull null
                }
                val linkProperties = connectivityManager.getLinkProperties(network)
                // Each list is sorted before joining, and so are the per-network entries. The same
                // state therefore always yields the same text, whatever order the system returns
                // it in.
                val addresses =
                    linkProperties?.linkAddresses
                        ?.map { it.toString() }
                        ?.sorted()
                        ?.joinToString(",")
                        .orEmpty()
                val routes =
                    linkProperties?.routes?.map { it.toString() }?.sorted()?.joinToString(",").orEmpty()
                val dns =
                    linkProperties?.dnsServers?.map { it.hostAddress ?: "" }?.sorted()?.joinToString(",").orEmpty()
                val internet =
                    capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                val validated =
                    capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                "$network:$internet:$validated:$addresses:$routes:$dns:" +
                    "${linkProperties?.httpProxy}:${connectivityManager.defaultProxy}"
            }
            .sorted()
            .joinToString("|")
            .let { "${connectivityManager.activeNetwork}|$it" }

    /**
     * Moving to the main looper keeps lastSignature and the channel calls on one thread, whatever
     * thread delivers the callback.
     */
    private fun scheduleNetworkCheck() {
        mainHandler.post { checkNetworkChange() }
    }

    private fun checkNetworkChange() {
        // Checks posted before stop return here once monitoring is false.
        if (!monitoring) return
        try {
            val signature = currentNetworkSignature()
            // Any change of the signature invalidates pending lookups.
            if (signature != lastSignature) {
                lastSignature = signature
                generation.incrementAndGet()
                channel.invokeMethod("networkChanged", null)
            }
        } catch (e: Exception) {
            // If the signature cannot be read, a change is assumed so that Dart does not keep a
            // possibly stale country; lastSignature is left unchanged.
            generation.incrementAndGet()
            channel.invokeMethod("networkChanged", null)
        }
    }

    private fun lookupCountry(expectedGeneration: Int): String? {
        // No lookup while always-on VPN lockdown or the kill switch is enabled.
        val alwaysOn =
            Settings.Secure.getString(context.contentResolver, "always_on_vpn_lockdown")
        // Any value other than "0" counts as enabled; an unset setting allows the lookup.
        if (alwaysOn != null && alwaysOn != "0") return null
        val preferences =
            context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
        // Both flags must be true. The remote flag defaults to true, so with no remote key the
        // local flag alone decides; for example, kill_switch_enabled true with no remote key skips
        // the lookup.
        if (
            preferences.getBoolean("flutter.kill_switch_enabled", false) &&
                preferences.getBoolean("flutter.kill_switch_remote_enabled", true)
        ) {
            return null
        }
        // Only validated, internet-capable, non-VPN networks are probed, so each request leaves
        // through an underlying connection rather than the tunnel.
        val networks =
            connectivityManager.allNetworks.filter { network ->
                val capabilities =
                    connectivityManager.getNetworkCapabilities(network) ?: return@filter false
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN) &&
                    capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                    capabilities.hasCapability(
                        NetworkCapabilities.NET_CAPABILITY_VALIDATED,
                    )
            }
        if (networks.isEmpty()) return null

        // A network with no link properties, a proxy or a failed fetch aborts the whole lookup
        // with null. RU from any network returns at once. Otherwise the result is the country of
        // the last network in the list; for example, DE then FR returns FR.
        var lastEgressCountry: String? = null
        for (network in networks) {
            if (generation.get() != expectedGeneration) return null
            val linkProperties = connectivityManager.getLinkProperties(network) ?: return null
            // Give up when any proxy is configured.
            if (linkProperties.httpProxy != null) return null
            if (connectivityManager.defaultProxy != null) return null
            val egressCountry = fetchCountry(network) ?: return null
            if (egressCountry == RUSSIA_COUNTRY_CODE) return RUSSIA_COUNTRY_CODE
            lastEgressCountry = egressCountry
        }
        return lastEgressCountry
    }

    /**
     * The connection is opened on the given network rather than over the default route.
     */
    private fun fetchCountry(network: Network): String? {
        val url = URL(System.getProperty("app.device.countryLookupUrl") ?: COUNTRY_LOOKUP_URL)
        val connection = network.openConnection(url) as HttpURLConnection
        return try {
            connection.connectTimeout = LOOKUP_TIMEOUT_MS
            connection.readTimeout = LOOKUP_TIMEOUT_MS
            // Redirects are not followed, so only a direct 200 response is read; any other status
            // gives null.
            connection.instanceFollowRedirects = false
            if (connection.responseCode != HttpURLConnection.HTTP_OK) return null
            val body =
                connection.inputStream.use { input ->
                    val output = ByteArrayOutputStream()
                    val buffer = ByteArray(512)
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        // Reading stops with null once the body would exceed MAX_RESPONSE_BYTES:
                        // with 4,000 bytes read, another 512-byte read reaches 4,512 and fails.
                        if (output.size() + read > MAX_RESPONSE_BYTES) return null
                        output.write(buffer, 0, read)
                    }
                    output.toString(Charsets.UTF_8.name())
                }
            // A missing key gives an empty string, which fails the two-letter check. Values are
            // upper-cased first, so "de" becomes "DE", and XX and ZZ are rejected.
            JSONObject(body).optString("country").uppercase(Locale.ROOT)
                .takeIf { it.matches(Regex("^[A-Z]{2}$")) && it != "XX" && it != "ZZ" }
        } finally {
            // Runs on every path, including early returns and exceptions.
            connection.disconnect()
        }
    }

    private companion object {
        const val CHANNEL_NAME = "com.dunevpn.app/ad_country"
        const val COUNTRY_LOOKUP_URL = "https://api.country.is/"
        /**
         * Applies to connecting and to each read separately, so one fetch, and a lookup over
         * several networks, can take longer than three seconds.
         */
        const val LOOKUP_TIMEOUT_MS = 3_000
        const val MAX_RESPONSE_BYTES = 4_096
        const val RUSSIA_COUNTRY_CODE = "RU"
    }
}
