// Stand-in for the Flutter embedding's view visitor.
package io.flutter.util

import android.view.View

class ViewUtils {
    /** A test the embedding runs on each view of a tree. */
    interface ViewVisitor {
        fun run(view: View): Boolean
    }
}
