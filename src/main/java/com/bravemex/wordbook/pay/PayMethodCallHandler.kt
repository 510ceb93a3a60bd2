/*
 * Answers Flutter method-channel calls. For "aliPay", it runs Pay.aliPay with the "qrCodeUrl"
 * argument on a GlobalScope coroutine and wraps the outcome in runCatching. dispatchResult then
 * posts a success or error reply on the main dispatcher. Any other method name returns without
 * replying to result.
 */
package com.bravemex.wordbook.pay

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PayMethodCallHandler(private val pay: Pay) : MethodChannel.MethodCallHandler {
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "aliPay" -> GlobalScope.launch {
                dispatchResult(runCatching {
                    // A missing qrCodeUrl argument throws here via !!, and runCatching turns that
                    // into an error reply.
                    pay.aliPay(call.argument("qrCodeUrl")!!)
                }, call, result)
            }
            else -> return
        }
    }

    /**
     * By default, the error reply uses code "-1", the exception message and an empty details
     * string.
     */
    private suspend fun <T> dispatchResult(
        result: Result<T>,
        call: MethodCall,
        methodResult: MethodChannel.Result,
        onError: (e: Throwable) -> Unit = {
            methodResult.error("-1", it.message, "")
        }
    ) {
        // Both branches switch to Dispatchers.Main, because the coroutine runs off the main thread
        // and replies to methodResult from there.
        result.fold(
            onSuccess = {
                withContext(Dispatchers.Main) {
                    methodResult.success(it)
                }
            },
            onFailure = {
                withContext(Dispatchers.Main) {
                    onError(it)
                }
            }
        )
    }
}
