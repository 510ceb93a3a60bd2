/*
 * Turns a QR code string into an Alipay deep-link intent and hands it to the activity, suspending
 * until the activity's startPay call completes. aliPay returns false only when no intent could be
 * built; otherwise it returns true after the await finishes.
 */
package com.bravemex.wordbook.pay

import android.content.Intent
import android.net.Uri
import com.bravemex.wordbook.activity.PayActivity
import java.net.URLEncoder

class Pay(private val activity: PayActivity) {
    // Builds an intent that opens the Alipay scanner page with the given QR code.
    private fun buildAliPayIntent(qrCode: String): Intent? {
        return try {
            // If encoding throws, the raw code is placed in the URL unencoded instead.
            val url = try {
                URLEncoder.encode(qrCode, "utf-8")
            } catch (e: Exception) {
                qrCode
            }
            Intent(
                Intent.ACTION_VIEW, Uri.parse(
                    "alipayqr://platformapi/startapp?saId=10000007&" +
                            "clientVersion=3.7.0.0718&qrcode=$url%3F_s" +
                            "%3Dweb-other&_t=" + System.currentTimeMillis()
                )
            )
        } catch (e: Exception) {
            // Any failure while parsing the URI or creating the intent yields null, which aliPay
            // reports as false.
            null
        }
    }

    suspend fun aliPay(qrCode: String): Boolean {
        val intent = buildAliPayIntent(qrCode)
        return if (intent != null) {
            // The awaited value is discarded, so true only means the await returned without
            // throwing.
            activity.startPay(intent).await()
            true
        } else {
            false
        }
    }
}
