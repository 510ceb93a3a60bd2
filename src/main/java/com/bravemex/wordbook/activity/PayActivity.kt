/*
 * Hosts the app's Flutter side: it registers the OCR and pay handlers on their method channels and
 * turns startActivityForResult into a Deferred. startPay returns the Deferred at once. On the UI
 * thread it then takes the next request code, files the Deferred under it and starts the intent.
 * onActivityResult takes that entry out by the same code and completes it.
 */
package com.bravemex.wordbook.activity

import android.content.Intent
import com.bravemex.wordbook.ocr.OcrEngine
import com.bravemex.wordbook.ocr.OcrMethodCallHandler
import com.bravemex.wordbook.pay.Pay
import com.bravemex.wordbook.pay.PayMethodCallHandler
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

class PayActivity : FlutterActivity() {
    companion object {
        const val OCR_CHANNEL = "com.bravemex.wordbook/ocr"
        const val PAY_CHANNEL = "com.bravemex.wordbook/pay"
    }

    // Touched on the UI thread only.
    private val payResults = mutableMapOf<Int, CompletableDeferred<Int>>()
    /**
     * Codes start at 1 and grow by one on each startPay, so every pending Deferred has its own
     * key.
     */
    private var nextRequestCode = 1

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        val messenger = flutterEngine.dartExecutor.binaryMessenger
        MethodChannel(messenger, OCR_CHANNEL).setMethodCallHandler(OcrMethodCallHandler(OcrEngine(this)))
        MethodChannel(messenger, PAY_CHANNEL).setMethodCallHandler(PayMethodCallHandler(Pay(this)))
    }

    /** Starts the intent for a result; the Deferred completes with the result code. */
    fun startPay(intent: Intent): Deferred<Int> {
        val result = CompletableDeferred<Int>()
        // The entry is stored before the activity starts, on the thread that runs
        // onActivityResult, so it exists before any result for that code arrives.
        runOnUiThread {
            val requestCode = nextRequestCode++
            payResults[requestCode] = result
            startActivityForResult(intent, requestCode)
        }
        return result
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A code with no entry, because it is unknown or already answered, gives null from remove,
        // so nothing is completed.
        payResults.remove(requestCode)?.complete(resultCode)
    }
}
