/*
 * Exposes one method-channel call, getToken, that turns a Dart nonce and cloud project number into
 * a Play Integrity standard token. handleGetToken checks the arguments and asks Play to prepare a
 * token provider for the project. When that succeeds, requestIntegrityToken asks the provider for
 * a token bound to the nonce. Every path ends in one result call: the token string on success, or
 * the error code PI_ARGS, PI_UNAVAILABLE, PI_PREPARE or PI_REQUEST.
 */
package app.device

import android.content.Context
import android.util.Log
import com.google.android.play.core.integrity.IntegrityManagerFactory
import com.google.android.play.core.integrity.StandardIntegrityManager
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

// Turns a Dart request (nonce + cloud project number) into a Play Integrity token.
object PlayIntegrityHandler {
    private const val TAG = "PlayIntegrity"

    /**
     * The context captured here is the one used by every later integrity request on this channel.
     */
    fun attachToEngine(engine: FlutterEngine, context: Context) {
        MethodChannel(engine.dartExecutor.binaryMessenger, "com.dunevpn.app/play_integrity")
            .setMethodCallHandler { call, result -> onMethodCall(call, result, context) }
    }

    private fun onMethodCall(call: MethodCall, result: MethodChannel.Result, context: Context) {
        when (call.method) {
            "getToken" -> handleGetToken(context, call, result)
            else -> result.notImplemented()
        }
    }

    fun handleGetToken(context: Context, call: MethodCall, result: MethodChannel.Result) {
        // A missing nonce, or a missing, zero or negative project number, is rejected before any
        // Play call; an absent cloudProjectNumber becomes 0L and fails the check.
        val nonce = call.argument<String>("nonce")
        // The codec may deliver a Dart `int` as Int or Long, so read it as a Number.
        val projectNumber = call.argument<Number>("cloudProjectNumber")?.toLong() ?: 0L
        if (nonce.isNullOrEmpty() || projectNumber <= 0L) {
            result.error("PI_ARGS", "nonce and cloudProjectNumber are required", null)
            return
        }
        // Only synchronous failures while creating the manager or building the request reach this
        // catch; asynchronous failures arrive through the task failure listeners.
        try {
            val manager = IntegrityManagerFactory.createStandard(context)
            val request =
                StandardIntegrityManager.PrepareIntegrityTokenRequest.builder()
                    .setCloudProjectNumber(projectNumber)
                    .build()
            // Preparing is asynchronous, and the nonce is applied only in the second step, once a
            // provider exists.
            manager.prepareIntegrityToken(request)
                .addOnSuccessListener { prepared -> requestIntegrityToken(nonce, result, prepared) }
                .addOnFailureListener { e -> sendPrepareError(result, e) }
        } catch (e: Exception) {
            Log.w(TAG, "integrity unavailable: ${e.message}")
            result.error("PI_UNAVAILABLE", e.message ?: "unavailable", null)
        }
    }

    private fun requestIntegrityToken(
        nonce: String,
        result: MethodChannel.Result,
        prepared: StandardIntegrityManager.StandardIntegrityTokenProvider,
    ) {
        // The nonce is sent as the request hash, so the returned token is bound to it.
        val tokenRequest =
            StandardIntegrityManager.StandardIntegrityTokenRequest.builder()
                .setRequestHash(nonce)
                .build()
        prepared.request(tokenRequest)
            .addOnSuccessListener { response -> sendToken(result, response) }
            .addOnFailureListener { e ->
                Log.w(TAG, "token request failed: ${e.message}")
                result.error("PI_REQUEST", e.message ?: "request failed", null)
            }
    }
}

private fun sendToken(result: MethodChannel.Result, response: StandardIntegrityManager.StandardIntegrityToken) {
    result.success(response.token())
}

/**
 * Uses the exception message, or a fixed text when there is none.
 */
private fun sendPrepareError(result: MethodChannel.Result, e: Exception) {
    Log.w("PlayIntegrity", "prepare failed: ${e.message}")
    result.error("PI_PREPARE", e.message ?: "prepare failed", null)
}
