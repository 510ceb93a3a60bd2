/*
 * Test helper that sends one method call straight to the handler registered on PayActivity's
 * messenger, with itself as the Result. It then runs Robolectric's main looper until the reply is
 * set. idle stops early to hand back an intent started for a result, so a test can answer it with
 * answerUnpaid and idle again. reply persists across calls, so callers set it to null first.
 */
package com.bravemex.wordbook

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.bravemex.wordbook.activity.PayActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Shadows.shadowOf

/** Plays the Dart side of PayActivity's channels: one method call, and its reply as text. */
class Dart(private val activity: PayActivity) : MethodChannel.Result {
    /**
     * Stays null until success or error runs, and success(null) stores the text "null", so an
     * empty answer differs from no answer.
     */
    var reply: String? = null

    override fun success(result: Any?) {
        reply = "$result"
    }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        // For example, error("-1", null, null) stores "error -1: null", the text both test classes
        // expect.
        reply = "error $errorCode: $errorMessage"
    }

    fun send(channel: String, method: String, arguments: Map<String, Any>) =
        activity.flutterEngine!!.dartExecutor.binaryMessenger.send(channel, MethodCall(method, arguments), this)

    /** Idles the main looper until the reply comes, or returns an intent started for a result. */
    fun idle(): Intent? {
        // Two minutes of wall time; once that passes without a reply, idle returns null and reply
        // stays null.
        val deadline = System.currentTimeMillis() + 120_000
        while (reply == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            // Checked after each idle so that an activity started while the looper ran comes back
            // at once. Robolectric removes it as it returns it, so each intent is handed out once.
            shadowOf(activity).nextStartedActivityForResult?.let { return it.intent }
            // The pause leaves time for work off the main thread to post back to the main looper.
            Thread.sleep(10)
        }
        return null
    }

    /** Plays the Alipay app, which answers unpaid. */
    fun answerUnpaid(intent: Intent) = shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null)
}
