/*
 * Loads, caches and shows Meta Audience Network interstitial, rewarded and banner ads for a
 * Flutter app, with all state held in one singleton and keyed by placement id. Dart calls arrive
 * through the method channel that attachToEngine sets up, and they are routed to the load and show
 * methods. Banners are created through two platform-view factories, and each of their views binds
 * its own container to a placement. Each format keeps its ad instances in maps, plus request times
 * that limit loads to one per minute per placement. SDK listeners update that state, reload after
 * a close and report rewarded closes back to Dart, while releaseMemory wipes the caches.
 */
package app.device

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeBannerAd
import com.facebook.ads.NativeBannerAdView
import com.facebook.ads.RewardedInterstitialAd
import com.facebook.ads.RewardedInterstitialAdListener
import com.facebook.ads.RewardedVideoAd
import com.facebook.ads.RewardedVideoAdListener
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

// --------------------------------------------------------------------------
// Meta (Facebook) Audience Network ad loading + display, driven from Dart
// over a MethodChannel.
//
// Channel: "com.dunevpn.app/meta_ads"
//   loadInterstitial {placementId}      -> bool
//   showInterstitial {placementId}      -> bool
//   loadRewarded     {placementId}      -> bool
//   showRewarded     {placementId}      -> bool
//   init {}                             -> bool   (Meta SDK init)
//   clear {}                            -> bool   (destroys all cached ad
//                                                  instances)
//
// Closing a rewarded ad sends "rewardClosed" {placementId, earned} to Dart.
// --------------------------------------------------------------------------
object MetaAds {
    private const val CHANNEL = "com.dunevpn.app/meta_ads"
    /**
     * An ad instance is kept per placement id from the start of its load until dismissal, error or
     * releaseMemory. A present entry may therefore still be loading, which is why the show methods
     * check isAdLoaded.
     */
    private val interstitialAds = HashMap<String, InterstitialAd>()
    private val rewardedAds = HashMap<String, RewardedVideoAd>()
    /**
     * Filled only for placements whose rewarded video load failed with a display-format error,
     * through loadRewardedInterstitial.
     */
    private val rewardedInterstitialAds = HashMap<String, RewardedInterstitialAd>()
    // Placements whose rewarded ad was completed (reward earned) before closing.
    private val rewardEarnedPlacements = HashSet<String>()
    /**
     * bannerViews holds the AdView per placement and bannerLayouts the container waiting for or
     * showing it. bannerLoadedTimes records the last successful load, used for reuse within the
     * cooldown. bannerLoading marks a load in flight, and bannerRequestTimes records when a load
     * last started.
     */
    private val bannerViews = HashMap<String, AdView>()
    private val bannerLayouts = HashMap<String, FrameLayout>()
    private val bannerLoadedTimes = HashMap<String, Long>()
    private val bannerLoading = HashSet<String>()
    private val bannerRequestTimes = HashMap<String, Long>()
    /**
     * These are the native-banner counterparts of the banner maps. nativeBannerViews holds the
     * rendered view, and nativeBannerLayouts holds a container only until a loaded view has been
     * placed in it.
     */
    private val nativeBannerAds = HashMap<String, NativeBannerAd>()
    private val nativeBannerViews = HashMap<String, View>()
    private val nativeBannerLayouts = HashMap<String, FrameLayout>()
    private val nativeBannerLoadedTimes = HashMap<String, Long>()
    private val nativeBannerLoading = HashSet<String>()
    private val nativeBannerRequestTimes = HashMap<String, Long>()
    // Last load request time per placement, used for rate-limiting.
    private val interstitialRequestTimes = HashMap<String, Long>()
    /**
     * Shared by the rewarded video and rewarded interstitial loads of the same placement, so one
     * cooldown covers both forms.
     */
    private val rewardedRequestTimes = HashMap<String, Long>()
    /**
     * Example: a request at elapsedRealtime 100_000 blocks a second request at 130_000 (30_000 <
     * 60_000), but one at 170_000 (70_000) goes ahead.
     */
    private const val LOAD_COOLDOWN_MS = 60_000L  // skip if requested within 60 s
    /**
     * Runs listener follow-ups and delayed banner retries on the main thread, where Flutter
     * channel calls and view changes are made.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private var channel: MethodChannel? = null
    /**
     * Set after the first initSdk call, so later calls return before touching the SDK.
     */
    private var sdkInitialized = false

    /**
     * Initializes the Meta Audience Network SDK once. Idempotent.
     */
    fun initSdk(context: Context) {
        if (sdkInitialized) return
        AudienceNetworkAds.initialize(context.applicationContext)
        sdkInitialized = true
    }

    /**
     * Wires the Dart-side MethodChannel and registers both the banner
     * and native-banner platform-view factories.
     */
    fun attachToEngine(flutterEngine: FlutterEngine, context: Context) {
        // Load calls answer true as soon as the request is handed off or skipped by the cache or
        // cooldown, so true means accepted, not loaded. Show calls return the real outcome. A
        // missing placementId becomes an empty string, which the load methods ignore and for which
        // a show finds no entry, so it answers false.
        channel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, CHANNEL).apply {
            setMethodCallHandler { call, result ->
                val placementId = call.argument<String>("placementId") ?: ""
                when (call.method) {
                    "init" -> {
                        initSdk(context)
                        result.success(true)
                    }
                    "loadInterstitial" -> {
                        loadInterstitial(context, placementId)
                        result.success(true)
                    }
                    "showInterstitial" -> result.success(showInterstitial(placementId))
                    "loadRewarded" -> {
                        loadRewarded(context, placementId)
                        result.success(true)
                    }
                    "showRewarded" -> result.success(showRewarded(placementId))
                    // Memory-pressure cleanup: destroys every cached Meta ad
                    // instance and banner view.
                    "clear" -> {
                        releaseMemory()
                        result.success(true)
                    }
                    else -> result.notImplemented()
                }
            }
        }
        // Both factories keep the context given here, and their platform views use it to create
        // the SDK views.
        flutterEngine.platformViewsController.registry
            .registerViewFactory("com.dunevpn.app/meta_banner", BannerViewFactory(context))
        flutterEngine.platformViewsController.registry
            .registerViewFactory("com.dunevpn.app/meta_native_banner", NativeBannerViewFactory(context))
    }

    private fun loadInterstitial(context: Context, placementId: String) {
        // Empty ids come from missing channel arguments and are never stored, so no ad map ever
        // holds an empty key.
        if (placementId.isEmpty()) return
        initSdk(context)
        val cached = interstitialAds[placementId]
        if (cached != null && cached.isAdLoaded) return  // Already ready, no reload needed
        // Rate-limit: skip if a request was already made recently
        val lastReq = interstitialRequestTimes[placementId] ?: 0L
        // Example: after a load at 500_000, a call at 540_000 returns here because 40_000 is below
        // 60_000.
        if (SystemClock.elapsedRealtime() - lastReq < LOAD_COOLDOWN_MS) return
        interstitialRequestTimes[placementId] = SystemClock.elapsedRealtime()
        val interstitial = InterstitialAd(context, placementId)
        val listener = interstitialListener(placementId, context)
        // Stored before loadAd, so a show call made during loading finds the instance and is
        // refused by isAdLoaded.
        interstitialAds[placementId] = interstitial
        interstitial.loadAd(interstitial.buildLoadAdConfig().withAdListener(listener).build())
    }

    private fun interstitialListener(
        placementId: String,
        context: Context
    ): InterstitialAdListener {
        return object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad?) {
                Log.i("MetaAds", "interstitial SHOWN ($placementId)")
            }
            override fun onInterstitialDismissed(ad: Ad?) {
                // Destroy the shown ad and immediately load the next one.
                interstitialAds.remove(placementId)?.destroy()
                // Clearing the request time lets the immediate reload bypass the cooldown that the
                // previous load started.
                interstitialRequestTimes.remove(placementId)
                loadInterstitial(context, placementId)
            }
            override fun onError(ad: Ad?, error: AdError?) {
                Log.w("MetaAds", "interstitial failed ($placementId): ${error?.errorMessage}")
                // Drop the failed ad instance
                interstitialAds.remove(placementId)
            }
            override fun onAdLoaded(ad: Ad?) {
                Log.i("MetaAds", "interstitial LOADED ($placementId)")
            }
            override fun onAdClicked(ad: Ad?) {}
            override fun onLoggingImpression(ad: Ad?) {}
        }
    }

    /**
     * Returns true only when the interstitial is loaded and its show call
     * succeeded.
     */
    private fun showInterstitial(placementId: String): Boolean {
        val ad = interstitialAds[placementId] ?: return false
        // show() runs only when the ad is already loaded, because of the short-circuit.
        return ad.isAdLoaded && ad.show()
    }

    /**
     * Loads the reward ad as a [RewardedVideoAd]. When Meta rejects the
     * placement because it is not in the rewarded video display format,
     * [rewardedListener] retries it as a [RewardedInterstitialAd].
     */
    private fun loadRewarded(context: Context, placementId: String) {
        if (placementId.isEmpty()) return
        initSdk(context)
        val cached = rewardedAds[placementId]
        // A cached video ad that has not finished loading falls through to the cooldown check,
        // which stops a duplicate request made within the minute.
        if (cached != null && cached.isAdLoaded) return
        val lastReq = rewardedRequestTimes[placementId] ?: 0L
        if (SystemClock.elapsedRealtime() - lastReq < LOAD_COOLDOWN_MS) return
        rewardedRequestTimes[placementId] = SystemClock.elapsedRealtime()
        val ad = RewardedVideoAd(context, placementId)
        val listener = rewardedListener(placementId, context)
        rewardedAds[placementId] = ad
        ad.loadAd(ad.buildLoadAdConfig().withAdListener(listener).build())
    }

    /**
     * Loads Meta `rewarded_interstitial` through [RewardedInterstitialAd].
     * Shares the request cooldown with [loadRewarded].
     */
    private fun loadRewardedInterstitial(context: Context, placementId: String) {
        if (placementId.isEmpty()) return
        initSdk(context)
        // Because rewardedRequestTimes is shared, a video request made under 60 s ago blocks this
        // load. The display-format retry and the close handler clear that entry before calling in.
        val cached = rewardedInterstitialAds[placementId]
        if (cached != null && cached.isAdLoaded) return
        val lastReq = rewardedRequestTimes[placementId] ?: 0L
        if (SystemClock.elapsedRealtime() - lastReq < LOAD_COOLDOWN_MS) return
        rewardedRequestTimes[placementId] = SystemClock.elapsedRealtime()
        val ad = RewardedInterstitialAd(context, placementId)
        val listener = rewardedInterstitialListener(placementId, context)
        rewardedInterstitialAds[placementId] = ad
        ad.loadAd(ad.buildLoadAdConfig().withAdListener(listener).build())
    }

    /**
     * Listener for rewarded interstitials: records completion as earned,
     * and on close reloads the placement and notifies Dart.
     */
    private fun rewardedInterstitialListener(
        placementId: String,
        context: Context
    ): RewardedInterstitialAdListener {
        return object : RewardedInterstitialAdListener {
            override fun onRewardedInterstitialCompleted() {
                // Completion marks the reward as earned for the close notification.
                rewardEarnedPlacements.add(placementId)
                Log.i("MetaAds", "rewarded-interstitial COMPLETED ($placementId)")
            }
            override fun onRewardedInterstitialClosed() {
                // remove returns true only if completion was recorded for this placement, and it
                // also resets the flag so the next show starts unearned.
                val earned = rewardEarnedPlacements.remove(placementId)
                rewardedInterstitialAds.remove(placementId)?.destroy()
                rewardedRequestTimes.remove(placementId)
                // The reload takes the rewarded interstitial path again, since this placement has
                // already proved to be of that format.
                loadRewardedInterstitial(context, placementId)
                // Posted to the main handler because Flutter channel invocations are made on the
                // platform main thread.
                mainHandler.post { notifyRewardClosed(placementId, earned) }
            }
            override fun onError(ad: Ad?, error: AdError?) {
                Log.w("MetaAds", "rewarded-interstitial failed ($placementId): ${error?.errorMessage}")
                rewardedInterstitialAds.remove(placementId)
            }
            override fun onAdLoaded(ad: Ad?) {
                Log.i("MetaAds", "rewarded-interstitial LOADED ($placementId)")
            }
            override fun onAdClicked(ad: Ad?) {}
            override fun onLoggingImpression(ad: Ad?) {}
        }
    }

    /**
     * Returns true only when one of the rewarded ad classes is loaded and
     * its show call succeeded.
     */
    private fun showRewarded(placementId: String): Boolean {
        // Video is tried before the interstitial form. The interstitial form is only loaded after
        // a video display-format error or its own close, so a placement rarely has both ready.
        rewardedAds[placementId]?.let { ad ->
            if (ad.isAdLoaded) return ad.show()
        }
        rewardedInterstitialAds[placementId]?.let { ad ->
            if (ad.isAdLoaded) return ad.show()
        }
        return false
    }

    private fun rewardedListener(placementId: String, context: Context): RewardedVideoAdListener {
        return object : RewardedVideoAdListener {
            override fun onRewardedVideoCompleted() {
                rewardEarnedPlacements.add(placementId)
                Log.i("MetaAds", "rewarded COMPLETED ($placementId)")
            }
            override fun onRewardedVideoClosed() {
                // Same earned-flag read and reset as in the rewarded-interstitial close.
                val earned = rewardEarnedPlacements.remove(placementId)
                rewardedAds.remove(placementId)?.destroy()
                rewardedRequestTimes.remove(placementId)
                // The reload starts as a rewarded video again; if the placement is of another
                // format, onError reroutes it.
                loadRewarded(context, placementId)
                // Notify Dart on the main thread.
                mainHandler.post { notifyRewardClosed(placementId, earned) }
            }
            override fun onError(ad: Ad?, error: AdError?) {
                // Dropping the entry makes showRewarded stop seeing this instance, and the next
                // load creates a new one.
                rewardedAds.remove(placementId)
                val msg = error?.errorMessage
                // Meta reports a placement of another format through onError;
                // retry it as a rewarded interstitial.
                if (msg?.contains("display format") == true) {
                    Log.w("MetaAds", "rewarded ($placementId): not rewarded-video format, retrying as rewarded-interstitial")
                    // The failed video request must not throttle the retry.
                    rewardedRequestTimes.remove(placementId)
                    loadRewardedInterstitial(context, placementId)
                    return
                }
                Log.w("MetaAds", "rewarded failed ($placementId): ${msg}")
            }
            override fun onAdLoaded(ad: Ad?) {
                Log.i("MetaAds", "rewarded LOADED ($placementId)")
            }
            override fun onAdClicked(ad: Ad?) {}
            override fun onLoggingImpression(ad: Ad?) {}
        }
    }

    /**
     * Shows a banner loaded within the cooldown in [layout]; otherwise
     * registers [layout] for the placement and starts a new load.
     */
    private fun bindBanner(context: Context, placementId: String, layout: FrameLayout) {
        val existing = bannerViews[placementId]
        // Example: a banner loaded at 200_000 and bound again at 230_000 is reused. Bound at
        // 270_000 (70_000 old), it is destroyed and a reload is requested.
        val fresh = existing != null &&
            SystemClock.elapsedRealtime() - (bannerLoadedTimes[placementId] ?: 0L) < LOAD_COOLDOWN_MS
        if (existing != null && fresh) {
            (existing.parent as? ViewGroup)?.removeView(existing)
            layout.addView(existing)
            return
        }
        existing?.destroy()
        bannerViews.remove(placementId)
        // A load still in flight ends with its destroyed view, so neither its flag nor its request
        // time may hold back the new load.
        if (bannerLoading.remove(placementId)) bannerRequestTimes.remove(placementId)
        // The container is registered before the early returns, so a later retry places its new
        // view here rather than in an older container.
        bannerLayouts[placementId] = layout
        // Only one load per placement runs at a time; onError, onAdLoaded or the destroy above
        // clears the flag.
        if (bannerLoading.contains(placementId)) return
        val lastReq = bannerRequestTimes[placementId] ?: 0L
        if (SystemClock.elapsedRealtime() - lastReq < LOAD_COOLDOWN_MS) return
        // retries = 1 allows exactly one delayed retry after a failure.
        loadBanner(context, placementId, 1)
    }

    /**
     * Shows a native banner loaded within the cooldown in [layout]; otherwise
     * registers [layout] for the placement and starts a new load.
     */
    private fun bindNativeBanner(context: Context, placementId: String, layout: FrameLayout) {
        val existing = nativeBannerViews[placementId]
        val fresh = existing != null &&
            SystemClock.elapsedRealtime() - (nativeBannerLoadedTimes[placementId] ?: 0L) < LOAD_COOLDOWN_MS
        if (existing != null && fresh) {
            (existing.parent as? ViewGroup)?.removeView(existing)
            layout.addView(existing)
            return
        }
        nativeBannerViews.remove(placementId)
        nativeBannerAds.remove(placementId)?.destroy()
        if (nativeBannerLoading.remove(placementId)) nativeBannerRequestTimes.remove(placementId)
        // A native view is only created when a load succeeds, so this container stays empty until
        // onAdLoaded hands it the rendered view.
        nativeBannerLayouts[placementId] = layout
        if (nativeBannerLoading.contains(placementId)) return
        val lastReq = nativeBannerRequestTimes[placementId] ?: 0L
        if (SystemClock.elapsedRealtime() - lastReq < LOAD_COOLDOWN_MS) return
        loadNativeBanner(context, placementId, 1)
    }

    private fun loadBanner(context: Context, placementId: String, retries: Int) {
        // Returns without loading when no container is registered, for example when the view was
        // disposed before a retry fired.
        val layout = bannerLayouts[placementId] ?: return
        bannerLoading.add(placementId)
        bannerRequestTimes[placementId] = SystemClock.elapsedRealtime()
        // The 50-dp AdView is placed in the container at once and fills itself in when its load
        // completes.
        val adView = AdView(context, placementId, AdSize.BANNER_HEIGHT_50)
        bannerViews[placementId] = adView
        layout.addView(adView)
        val config = adView.buildLoadAdConfig().withAdListener(object : AdListener {
            override fun onError(ad: Ad?, error: AdError?) {
                bannerLoading.remove(placementId)
                Log.w("MetaAds", "banner failed ($placementId): ${error?.errorMessage}")
                if (retries > 0) {
                    // The retry waits a full cooldown, runs only while a container is still
                    // registered and destroys the failed view first. With retries 1, a failure
                    // waits 60 s and loads again with 0, and a second failure stops the chain.
                    mainHandler.postDelayed({
                        if (bannerLayouts.containsKey(placementId)) {
                            bannerViews.remove(placementId)?.destroy()
                            loadBanner(context, placementId, retries - 1)
                        }
                    }, LOAD_COOLDOWN_MS)
                }
            }
            override fun onAdLoaded(ad: Ad?) {
                // Clearing the in-flight flag and stamping the load time let bindBanner reuse this
                // view for the next 60 s.
                bannerLoading.remove(placementId)
                bannerLoadedTimes[placementId] = SystemClock.elapsedRealtime()
                Log.i("MetaAds", "banner LOADED ($placementId)")
            }
            override fun onAdClicked(ad: Ad?) {}
            override fun onLoggingImpression(ad: Ad?) {}
        }).build()
        adView.loadAd(config)
    }

    private fun loadNativeBanner(context: Context, placementId: String, retries: Int) {
        nativeBannerLoading.add(placementId)
        nativeBannerRequestTimes[placementId] = SystemClock.elapsedRealtime()
        val nativeAd = NativeBannerAd(context, placementId)
        // Stored before loading, so bindNativeBanner can destroy an outdated instance when it
        // starts over.
        nativeBannerAds[placementId] = nativeAd
        val listener = object : NativeAdListener {
            override fun onError(ad: Ad?, error: AdError?) {
                nativeBannerLoading.remove(placementId)
                Log.w("MetaAds", "native-banner failed ($placementId): ${error?.errorMessage}")
                nativeBannerAds.remove(placementId)
                if (retries > 0) {
                    mainHandler.postDelayed({
                        // Without a waiting container nothing would show the result, so the retry
                        // is dropped; a view already rendered by another load also cancels it.
                        if (!nativeBannerLayouts.containsKey(placementId)) return@postDelayed
                        if (nativeBannerViews[placementId] == null) {
                            loadNativeBanner(context, placementId, retries - 1)
                        }
                    }, LOAD_COOLDOWN_MS)
                }
            }
            override fun onAdLoaded(ad: Ad?) {
                nativeBannerLoading.remove(placementId)
                Log.i("MetaAds", "native-banner LOADED ($placementId)")
                // Rendered with the SDK's built-in native banner template at 100 dp height.
                val content = NativeBannerAdView.render(context, nativeAd, NativeBannerAdView.Type.HEIGHT_100)
                // The rendered view is cached so that binds within 60 s reuse it. The waiting
                // container receives it once and is then unregistered, so a container sits in
                // nativeBannerLayouts only while it is waiting.
                nativeBannerViews[placementId] = content
                nativeBannerLoadedTimes[placementId] = SystemClock.elapsedRealtime()

                // Add to layout if it currently exists
                nativeBannerLayouts.remove(placementId)?.let { layout ->
                    layout.removeAllViews()
                    layout.addView(content)
                }
            }
            override fun onAdClicked(ad: Ad?) {}
            override fun onLoggingImpression(ad: Ad?) {}
            override fun onMediaDownloaded(ad: Ad?) {}
        }
        nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(listener).build())
    }

    private fun notifyRewardClosed(placementId: String, earned: Boolean) {
        // Does nothing until attachToEngine has set channel, because of the safe call.
        channel?.invokeMethod(
            "rewardClosed",
            mapOf("placementId" to placementId, "earned" to earned)
        )
    }

    /**
     * Memory-pressure release for every Meta ad instance still held, along
     * with the banner and native-banner state. Interstitial and rewarded
     * request throttles are kept.
     */
    fun releaseMemory() {
        // Each SDK ad is destroyed before its map is cleared, while rendered native views and
        // containers are only dropped from their maps.
        interstitialAds.values.forEach { it.destroy() }
        interstitialAds.clear()
        rewardedAds.values.forEach { it.destroy() }
        rewardedAds.clear()
        rewardedInterstitialAds.values.forEach { it.destroy() }
        rewardedInterstitialAds.clear()
        bannerViews.values.forEach { it.destroy() }
        bannerViews.clear()
        // With no layouts registered, pending banner and native-banner retries find no container
        // and stop.
        bannerLayouts.clear()
        bannerLoadedTimes.clear()
        bannerLoading.clear()
        // Clearing the banner request times lets the next bind load at once instead of waiting out
        // the cooldown.
        bannerRequestTimes.clear()
        nativeBannerAds.values.forEach { it.destroy() }
        nativeBannerAds.clear()
        nativeBannerViews.clear()
        nativeBannerLayouts.clear()
        nativeBannerLoadedTimes.clear()
        nativeBannerLoading.clear()
        nativeBannerRequestTimes.clear()
        Log.i("MetaAds", "cached Meta ads released under memory pressure")
    }

    /**
     * Creation arguments are decoded with the standard codec, so a Dart map arrives as a Map. A
     * missing or non-string placementId becomes empty and leaves the view blank.
     */
    private class BannerViewFactory(private val context: Context) :
        PlatformViewFactory(StandardMessageCodec.INSTANCE) {
        override fun create(viewContext: Context, viewId: Int, args: Any?): PlatformView {
            val map = args as? Map<*, *>
            val placementId = map?.get("placementId") as? String ?: ""
            // The factory's own context is passed, not viewContext.
            return BannerView(context, placementId)
        }
    }

    private class NativeBannerViewFactory(private val context: Context) :
        PlatformViewFactory(StandardMessageCodec.INSTANCE) {
        override fun create(viewContext: Context, viewId: Int, args: Any?): PlatformView {
            val map = args as? Map<*, *>
            val placementId = map?.get("placementId") as? String ?: ""
            return NativeBannerView(context, placementId)
        }
    }

    /**
     * Each platform view owns one FrameLayout that Flutter embeds, and bindBanner puts the ad view
     * inside it.
     */
    private class BannerView(context: Context, placementId: String) : PlatformView {
        private val container = FrameLayout(context)
        override fun getView(): View = container
        override fun dispose() {
            // Unregisters the container so a pending retry no longer targets a disposed view.
            // removeAllViews detaches the cached AdView, so a later bindBanner can move it into a
            // new container.
            bannerLayouts.entries.removeIf { it.value == container }
            container.removeAllViews()
        }
        init {
            // An empty id skips binding and leaves the container empty.
            if (placementId.isNotEmpty()) {
                initSdk(context)
                bindBanner(context, placementId, container)
            }
        }

    }

    private class NativeBannerView(context: Context, placementId: String) : PlatformView {
        private val container = FrameLayout(context)
        override fun getView(): View = container
        override fun dispose() {
            // A container that already received its native view was unregistered on load. In that
            // case removeIf finds nothing, and only the detach matters.
            nativeBannerLayouts.entries.removeIf { it.value == container }
            container.removeAllViews()
        }
        init {
            if (placementId.isNotEmpty()) {
                initSdk(context)
                bindNativeBanner(context, placementId, container)
            }
        }
    }
}
