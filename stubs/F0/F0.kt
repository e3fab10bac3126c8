// Stand-in for the Flutter embedding's method call and its result.
package F0

/** A method call: [f] is the method's name, [g] its arguments. */
class d_2(@JvmField val f: String, @JvmField val g: Any?)

/** The answer to a method call. */
interface m_2 {
    /** Success. */
    fun c(value: Any?)

    /** Error. */
    fun a(code: String, message: String?, details: Any?)

    /** Not implemented. */
    fun b()
}
