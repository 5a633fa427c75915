// Stand-in for Play services' font provider: one row per query, columns answered from its parameters.
package com.google.android.gms.fonts

import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri

class FontsProvider : ContentProvider() {
    override fun onCreate() = true

    // The query ("name=Roboto&weight=700") names the font; result_code 1 means none was named.
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
        MatrixCursor(projection ?: arrayOf("result_code")).apply {
            val query = Uri.parse("?" + args?.firstOrNull())
            addRow(columnNames.map {
                if (it == "result_code") (if (query.getQueryParameter("name").isNullOrEmpty()) 1 else 0)
                else query.getQueryParameter(it)
            })
        }

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
