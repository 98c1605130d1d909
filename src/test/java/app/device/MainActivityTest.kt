package app.device

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun launcherStartsMainActivityWithEveryChannelAndBothViews() {
        val launch = RuntimeEnvironment.getApplication().packageManager.getLaunchIntentForPackage("app.device")
        assertEquals(MainActivity::class.java.name, launch?.component?.className)
        val host = Host()
        assertEquals(true, host.call(META_ADS, "init").value)
        assertEquals("PI_ARGS", host.call(PLAY_INTEGRITY, "getToken").errorCode)
        assertEquals("network_monitor_stopped", host.call(AD_COUNTRY, "country").errorCode)
        assertNotNull(host.createView(META_BANNER, null))
        assertNotNull(host.createView(META_NATIVE_BANNER, null))
    }
}
