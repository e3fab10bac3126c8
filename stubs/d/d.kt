// Stand-in for androidx.activity's activity result and its callback.
package d

import android.content.Intent

/** An activity result: [a] is the result code, [b] the data. */
class a_2(@JvmField val a: Int, @JvmField val b: Intent?)

/** A callback told of an activity result. */
interface b_2 {
    fun a(result: Any?)
}
