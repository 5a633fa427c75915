package h0

import android.database.Cursor
import android.net.Uri

/** Queries a content provider until closed. */
interface d_2 {
    fun d(uri: Uri, projection: Array<String>?, selectionArgs: Array<String>?): Cursor?

    fun close()
}
