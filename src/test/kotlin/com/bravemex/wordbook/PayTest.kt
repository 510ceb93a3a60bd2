/*
 * Robolectric tests of the pay channel. aliPay with a QR code URL must start an ACTION_VIEW intent
 * on the alipayqr scheme carrying that URL. It must hold back its reply until that activity
 * answers, then reply true. Without the URL it must reply with an error straight away.
 */
package com.bravemex.wordbook

import android.content.Intent
import android.os.Looper
import com.bravemex.wordbook.activity.PayActivity
import java.net.URLEncoder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PayTest {
    private val dart = Dart(Robolectric.buildActivity(PayActivity::class.java).setup().get())

    @Test
    fun startsTheAlipayScannerAndRepliesTrueOnceItAnswers() {
        val qrCode = "https://qr.alipay.com/fkx1?a=b"
        dart.send(PayActivity.PAY_CHANNEL, "aliPay", mapOf("qrCodeUrl" to qrCode))
        val intent = dart.idle()!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        val uri = intent.data.toString()
        assertTrue(uri, uri.startsWith("alipayqr://platformapi/startapp?"))
        // The URL must appear form-encoded and then be followed by an encoded "?_s". Here that is
        // "https%3A%2F%2Fqr.alipay.com%2Ffkx1%3Fa%3Db" then "%3F_s".
        assertTrue(uri, uri.contains("qrcode=" + URLEncoder.encode(qrCode, "utf-8") + "%3F_s"))
        // A pause and another idle show that no reply comes while the started activity has not
        // answered.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(dart.reply)
        // The answer is RESULT_CANCELED, yet the call below must still reply "true"; idle must
        // find no further intent.
        dart.answerUnpaid(intent)
        assertNull(dart.idle())
        assertEquals("true", dart.reply)
    }

    @Test
    fun repliesWithAnErrorWithoutQrCodeUrl() {
        dart.send(PayActivity.PAY_CHANNEL, "aliPay", emptyMap())
        // idle returns null because no intent was started and the error reply ends its loop.
        assertNull(dart.idle())
        assertEquals("error -1: null", dart.reply)
    }
}
