// Stand-in for the Flutter embedding's method call and the result and handler of a method channel.
package io.flutter.plugin.common

/** A method call: [method] is the method's name, [arguments] its arguments. */
class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?)

class MethodChannel {
    interface Result {
        fun success(result: Any?)

        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)

        fun notImplemented()
    }

    interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }
}
