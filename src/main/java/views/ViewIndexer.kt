package views

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.lang.ref.WeakReference

/**
 * A weak reference, so holding an indexer does not keep the activity alive.
 */
class ViewIndexer(@JvmField val activityReference: WeakReference<Activity>)

object ViewScanner {
    // Every view under the root, depth first.
    @JvmStatic
    fun childViews(root: View): List<View> = if (root !is ViewGroup) emptyList() else
        (0 until root.childCount).flatMap { listOf(root.getChildAt(it)) + childViews(root.getChildAt(it)) }

    @JvmStatic
    fun textOf(view: View): String = (view as? TextView)?.text?.toString() ?: ""
}

/** Keeps each recorded view with its root view and the activity's local class name. */
object ViewRecorder {
    @JvmField
    val records = ArrayList<Triple<View, View, String>>()

    @JvmStatic
    fun record(view: View, root: View, activityName: String) {
        records.add(Triple(view, root, activityName))
    }
}
