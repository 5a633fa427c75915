/*
 * Leaves out of indexing any text view whose text is masked as a password.
 */
package filters

import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.TextView

/** Password fields are not indexed. */
object ViewFilter {
    @JvmStatic
    fun isExcluded(view: View): Boolean = view is TextView && view.transformationMethod is PasswordTransformationMethod
}
