/*
 * A run command: it builds PayActivity, builds the call's arguments from system properties and
 * sends them on the channel the method name selects. Every intent started for a result is answered
 * as unpaid, and the final reply is printed. Log output goes to standard out, so the handlers'
 * logs appear with the printout.
 */
package com.bravemex.wordbook

import com.bravemex.wordbook.activity.PayActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/**
 * The start command: launches PayActivity and sends one method call made from -D properties,
 * `-Dmethod=utf8Text -DpicPath=... [-DrecognitionRectangleLeft=... Top, Right, Bottom]` or
 * `-Dmethod=aliPay [-DqrCodeUrl=...]`, then prints the reply.
 */
@RunWith(RobolectricTestRunner::class)
class RunApp {
    @Test
    fun run() {
        ShadowLog.stream = System.out
        val activity = Robolectric.buildActivity(PayActivity::class.java).setup().get()
        // Without -Dmethod it runs utf8Text, and any name other than aliPay goes to the OCR
        // channel.
        val method = System.getProperty("method", "utf8Text")
        val arguments = mutableMapOf<String, Any>()
        // Only properties that are set become arguments, as strings; an unset one is left out
        // rather than sent as null.
        listOf("picPath", "qrCodeUrl").forEach { key -> System.getProperty(key)?.let { arguments[key] = it } }
        listOf("Left", "Top", "Right", "Bottom").forEach { side ->
            val key = "recognitionRectangle$side"
            // Rectangle sides go as Int, as the OCR tests send them. A value such as "abc" throws
            // NumberFormatException before anything is sent.
            System.getProperty(key)?.let { arguments[key] = it.toInt() }
        }
        val dart = Dart(activity)
        dart.send(if (method == "aliPay") PayActivity.PAY_CHANNEL else PayActivity.OCR_CHANNEL, method, arguments)
        // Loops because answering one intent may start another. It ends when idle returns null, on
        // a reply or after idle's two-minute limit.
        while (true) {
            val intent = dart.idle() ?: break
            println("started: $intent ${intent.data}")
            println("the Alipay app answers RESULT_CANCELED (unpaid)")
            dart.answerUnpaid(intent)
        }
        // Prints "null" when no reply came within that limit.
        println("reply: ${dart.reply}")
    }
}
