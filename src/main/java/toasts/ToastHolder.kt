/*
 * Keeps a reference to a toast, which may be null.
 */
package toasts

import android.widget.Toast

class ToastHolder(@JvmField val toast: Toast?)
