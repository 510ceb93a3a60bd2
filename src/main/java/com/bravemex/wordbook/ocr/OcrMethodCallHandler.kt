/*
 * Connects a Flutter method channel to OcrEngine. A "utf8Text" call starts a coroutine that reads
 * the image path and optional rectangle from the call arguments and runs recognition. The outcome
 * goes back through handle, which replies on the main thread and logs the call. Other method names
 * are logged but never answered.
 */
package com.bravemex.wordbook.ocr

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OcrMethodCallHandler(
    private val ocr: OcrEngine
): MethodChannel.MethodCallHandler {
    private fun MethodCall.getCallInfo(): String {
        // Renders the call as "method(arguments)" for log lines.
        return "${method}(${arguments})"
    }

    // Delivers the result to the channel on the main thread, then logs it
    suspend fun <T> Result<T>.handle(
        call: MethodCall,
        methodChannelResult: MethodChannel.Result,
        onExceptionHandler: (Throwable) -> Unit = { methodChannelResult.error("-1", it.message, "") },
    ) {
        // By default a failure is reported as error code "-1" with the exception's message and
        // empty details.
        if (isFailure) {
            val error = exceptionOrNull()!!
            // The reply is switched to the main thread before calling into MethodChannel.Result.
            withContext(Dispatchers.Main) {
                onExceptionHandler(error)
            }
            AppLog.sink().write("调用失败! ${call.getCallInfo()}", error)
        } else {
            withContext(Dispatchers.Main) {
                methodChannelResult.success(getOrNull())
            }
            AppLog.sink().write("调用成功 ${call.getCallInfo()} -> ${getOrNull()}")
        }
    }


    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        AppLog.sink().write("调用 ${call.getCallInfo()}")
        when (call.method) {
            "utf8Text" -> {
                // GlobalScope ties the work to no lifecycle, so it runs until done even if the
                // caller goes away.
                GlobalScope.launch {
                    // runCatching turns any exception into a failed Result so Flutter still gets
                    // an error reply. This includes the NullPointerException from a missing
                    // picPath.
                    runCatching {
                        ocr.recognizeUtf8Text(
                            picPath = call.argument("picPath")!!,
                            recognitionRectangleLeft = call.argument("recognitionRectangleLeft"),
                            recognitionRectangleTop = call.argument("recognitionRectangleTop"),
                            recognitionRectangleRight = call.argument("recognitionRectangleRight"),
                            recognitionRectangleBottom = call.argument("recognitionRectangleBottom"),
                        )
                    }.handle(call, result)
                }
            }
        }
    }
}
