package j0

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

/** Bounds of a layout helper's children and of their parent. */
interface I_2 {
    fun p(index: Int): View?

    fun t(view: View): Int

    fun j(view: View): Int

    fun r(): Int

    fun g(): Int
}

/** Layout manager over the ViewGroup [a]; [f] is its width. */
class r(@JvmField val a: ViewGroup) {
    /**
     * Includes padding. Content width is f - s() - t(): 1080 - 16 - 16 = 1048.
     */
    val f get() = a.width

    /**
     * Null for an index outside the children.
     */
    fun o(index: Int): View? = a.getChildAt(index)

    fun s() = a.paddingLeft

    fun t() = a.paddingRight
}

/** Layout params with the child's decoration insets [a]. */
class s_2(width: Int, height: Int) : ViewGroup.MarginLayoutParams(width, height) {
    @JvmField
    val a = Rect()
}
