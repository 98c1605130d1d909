package app.device

import android.content.Context
import android.net.ConnectivityManager
import android.view.ViewGroup
import com.facebook.ads.AdView
import com.facebook.ads.AudienceNetworkAds
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** MetaAds is one object for the whole run, so each test takes placement ids of its own. */
@RunWith(RobolectricTestRunner::class)
class MetaAdsTest {
    private val host = Host()
    private val connectivity =
        RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val network = connectivity.activeNetworkInfo

    private fun call(method: String, placementId: String? = null) =
        host.call(META_ADS, method, placementId?.let { mapOf("placementId" to it) }).value

    private fun rewardsClosed() = host.heard(META_ADS).filter { it.method == "rewardClosed" }.map { it.arguments }

    private fun ViewGroup.last() = getChildAt(childCount - 1)

    @Test
    fun initInitialisesTheSdk() {
        assertEquals(true, call("init"))
        assertTrue(AudienceNetworkAds.isInitialized(RuntimeEnvironment.getApplication()))
    }

    @Test
    fun interstitialShowsOnlyOnceLoadedAndTheNextLoadsAfterDismissal() {
        assertEquals(false, call("showInterstitial", "interstitial-job"))
        assertEquals(true, call("loadInterstitial", "interstitial-job"))
        assertEquals(true, call("showInterstitial", "interstitial-job"))
        assertEquals(true, call("showInterstitial", "interstitial-job"))
    }

    @Test
    fun rewardedCloseTellsDartTheRewardWasEarned() {
        assertEquals(true, call("loadRewarded", "rewarded-job"))
        assertEquals(true, call("showRewarded", "rewarded-job"))
        assertEquals(listOf(mapOf("placementId" to "rewarded-job", "earned" to true)), rewardsClosed())
    }

    @Test
    fun displayFormatErrorRetriesAsRewardedInterstitial() {
        AudienceNetworkAds.PLACEMENT_FORMATS["format-job"] = "rewarded_interstitial"
        call("loadRewarded", "format-job")
        assertEquals(true, call("showRewarded", "format-job"))
        assertEquals(listOf(mapOf("placementId" to "format-job", "earned" to true)), rewardsClosed())
    }

    @Test
    fun clearDestroysEveryCachedAd() {
        call("loadInterstitial", "clear-job")
        call("loadRewarded", "clear-job")
        assertEquals(true, call("clear"))
        assertEquals(false, call("showInterstitial", "clear-job"))
        assertEquals(false, call("showRewarded", "clear-job"))
    }

    @Test
    fun bannerHoldsTheAdViewReusedWithinAMinuteAndNewAfterIt() {
        val first = host.createView(META_BANNER, mapOf("placementId" to "banner-job"))
        host.idle()
        val adView = (first.view as ViewGroup).getChildAt(0) as AdView
        first.dispose()
        host.idle(Duration.ofSeconds(30))
        val second = host.createView(META_BANNER, mapOf("placementId" to "banner-job"))
        assertSame(adView, (second.view as ViewGroup).getChildAt(0))
        second.dispose()
        host.idle(Duration.ofSeconds(40))
        val third = host.createView(META_BANNER, mapOf("placementId" to "banner-job")).view as ViewGroup
        assertTrue(third.getChildAt(0) is AdView)
        assertNotSame(adView, third.getChildAt(0))
    }

    @Test
    fun nativeBannerContainerReceivesTheRenderedBannerOnceLoaded() {
        val container = host.createView(META_NATIVE_BANNER, mapOf("placementId" to "native-job")).view as ViewGroup
        assertEquals(0, container.childCount)
        host.idle()
        assertEquals(1, container.childCount)
    }

    @Test
    fun bannersBoundAgainWhileLoadingShowInTheNewView() {
        for (viewType in listOf(META_BANNER, META_NATIVE_BANNER)) {
            host.createView(viewType, mapOf("placementId" to "rebind-job")).dispose()
            val container = host.createView(viewType, mapOf("placementId" to "rebind-job")).view as ViewGroup
            host.idle()
            assertNotNull(container.getChildAt(0)?.background)
        }
    }

    @Test
    fun secondLoadWithinTheCooldownMakesNoNewAd() {
        shadowOf(connectivity).setActiveNetworkInfo(null)
        call("loadInterstitial", "cooldown-job")
        shadowOf(connectivity).setActiveNetworkInfo(network)
        call("loadInterstitial", "cooldown-job")
        assertEquals(false, call("showInterstitial", "cooldown-job"))
        host.idle(Duration.ofSeconds(61))
        call("loadInterstitial", "cooldown-job")
        assertEquals(true, call("showInterstitial", "cooldown-job"))
    }

    @Test
    fun missingPlacementIdLoadsNothingAndLeavesTheViewEmpty() {
        assertEquals(true, call("loadInterstitial"))
        assertEquals(false, call("showInterstitial"))
        assertEquals(true, call("loadRewarded"))
        assertEquals(false, call("showRewarded"))
        assertEquals(0, (host.createView(META_BANNER, null).view as ViewGroup).childCount)
    }

    @Test
    fun failedBannerIsRetriedOnceAfterTheCooldown() {
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val container = host.createView(META_BANNER, mapOf("placementId" to "retry-job")).view as ViewGroup
        host.idle()
        val failed = container.last()
        host.idle(Duration.ofSeconds(60))
        val retried = container.last()
        assertNotSame(failed, retried)
        host.idle(Duration.ofSeconds(120))
        assertSame(retried, container.last())
    }

    @Test
    fun unknownMethodIsNotImplemented() {
        assertTrue(host.call(META_ADS, "loadBanner").notImplemented)
    }
}
