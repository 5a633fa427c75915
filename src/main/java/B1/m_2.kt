/*
 * Groups resource paths by their collection id and opens an SQLite database whose schema is a
 * single events table.
 */
package B1

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import h3.m_2 as Path

/** Multimap [b] of paths under their collection id. */
class e_2(kind: Int) {
    @JvmField
    val b = HashMap<String, HashSet<Path>>()

    /**
     * The key is the text after the last '/', so "rooms/r1/messages" is filed under "messages".
     * Paths are data classes, so add returns false for an equal path already there.
     */
    fun a(item: Path) = b.getOrPut(item.a.substringAfterLast('/')) { HashSet() }.add(item)
}

/** Opens the events database, creating its schema. */
class m_2(version: Int, context: Context, name: String) : SQLiteOpenHelper(context, name, null, version) {
    /**
     * Runs only when the database file is first created. An INTEGER PRIMARY KEY _id aliases the
     * rowid.
     */
    override fun onCreate(db: SQLiteDatabase) = db.execSQL(
        "CREATE TABLE events (_id INTEGER PRIMARY KEY, transport_name TEXT NOT NULL, " +
            "timestamp_ms INTEGER NOT NULL, payload BLOB NOT NULL)"
    )

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    companion object {
        @JvmField
        val d = 1
    }
}
