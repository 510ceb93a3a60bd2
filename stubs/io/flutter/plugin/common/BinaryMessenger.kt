// Stand-in for the Flutter engine's BinaryMessenger: send plays the Dart side, handing a method
// call to the handler registered on that channel.
package io.flutter.plugin.common

class BinaryMessenger {
    private val handlers = mutableMapOf<String, MethodChannel.MethodCallHandler?>()

    fun setMethodCallHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        handlers[channel] = handler
    }

    /**
     * An unregistered channel throws here; Flutter's messenger sends back an empty reply instead.
     */
    fun send(channel: String, call: MethodCall, result: MethodChannel.Result) =
        handlers[channel]!!.onMethodCall(call, result)
}
