// Stand-in for the Flutter embedding's view visitor.
package P0

import android.view.View

/** A test the embedding runs on each view of a tree. */
interface c_2 {
    fun b(view: View): Boolean
}
