package app.device

import java.util.Base64
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlayIntegrityHandlerTest {
    private val host = Host()

    private fun getToken(vararg arguments: Pair<String, Any>) =
        host.call(PLAY_INTEGRITY, "getToken", mapOf(*arguments))

    @Test
    fun tokenCarriesTheNonceAndTheProjectNumberSentAsIntOrLong() {
        installPlayStore()
        for (number in listOf<Number>(42, 42L)) {
            val token = getToken("nonce" to "nonce-1", "cloudProjectNumber" to number).value as String
            val claims = JSONObject(String(Base64.getDecoder().decode(token)))
            assertEquals("nonce-1", claims.getString("requestHash"))
            assertEquals(42L, claims.getLong("cloudProjectNumber"))
            assertEquals("app.device", claims.getString("packageName"))
        }
    }

    @Test
    fun errorsNameTheStepThatFailed() {
        assertEquals("PI_ARGS", getToken("cloudProjectNumber" to 42).errorCode)
        assertEquals("PI_ARGS", getToken("nonce" to "nonce-1", "cloudProjectNumber" to 0).errorCode)
        assertEquals("PI_PREPARE", getToken("nonce" to "nonce-1", "cloudProjectNumber" to 42).errorCode)
        installPlayStore()
        assertEquals("PI_REQUEST", getToken("nonce" to "n".repeat(501), "cloudProjectNumber" to 42).errorCode)
        assertTrue(host.call(PLAY_INTEGRITY, "getVerdict").notImplemented)
    }
}
