// Stand-in for the Flutter engine's MethodCall: a method name and its arguments, a map here.
package io.flutter.plugin.common

class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?) {
    /**
     * Null arguments throw here, while Flutter's argument returns null.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as Map<*, *>)[key] as T?
}
