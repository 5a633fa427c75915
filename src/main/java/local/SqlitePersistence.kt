/*
 * Keeps documents, index entries, users' mutation batches and overlays in one SQLite database,
 * opened at construction with every table created if it is absent. Reads go through query, which
 * wraps a cursor that rows reads once and then closes; writes go through execute, which gives the
 * number of rows changed. Per-user views such as the mutation queue record and overlay cache are
 * built from this persistence and a user, and the index backfiller and garbage collector run their
 * SQL through it.
 */
package local

import android.content.Context
import android.database.Cursor
import auth.User
import helpers.QueueRecord
import java.util.concurrent.Callable
import logging.DebugLog
import org.json.JSONObject

/** Documents, their index entries, and users' mutation queues and overlays, in one SQLite database. */
class SqlitePersistence(context: Context, name: String) {
    /**
     * Mode 0 keeps the file private to the app; no cursor factory is used.
     */
    private val db = context.openOrCreateDatabase(name, 0, null)

    @JvmField
    val remoteDocuments = RemoteDocuments(this)

    /**
     * Runs after remoteDocuments is set. IF NOT EXISTS lets reopening an existing file keep its
     * rows.
     */
    init {
        listOf(
            "remote_documents (path TEXT PRIMARY KEY, contents TEXT)",
            "index_entries (path TEXT PRIMARY KEY)",
            "mutation_queues (uid TEXT PRIMARY KEY)",
            "mutations (uid TEXT, batch_id INTEGER, mutations TEXT)",
            "document_overlays (uid TEXT, path TEXT, overlay TEXT, PRIMARY KEY (uid, path))",
            "data_migrations (migration_name TEXT)",
        ).forEach { db.execSQL("CREATE TABLE IF NOT EXISTS $it") }
    }

    /**
     * Every argument binds as a string.
     */
    fun query(sql: String, vararg args: String) = Query(db.rawQuery(sql, args))

    // Gives the number of rows changed.
    fun execute(sql: String, vararg args: String): Int =
        db.compileStatement(sql).use { it.bindAllArgsAsStrings(args); it.executeUpdateDelete() }

    fun runTransaction(name: String, work: Callable<*>): Any? {
        DebugLog.debug(1, "SqlitePersistence", "Starting transaction: %s", name)
        db.beginTransaction()
        try {
            // Success is marked only after work returns, so a throw rolls the transaction back;
            // endTransaction in finally then commits or rolls back.
            return work.call().also { db.setTransactionSuccessful() }
        } finally {
            db.endTransaction()
        }
    }

    /**
     * The record holds the persistence as source, the user as function and the index manager as
     * queue, which is how allBatches reads them back.
     */
    fun mutationQueue(user: User, indexManager: IndexManager) = QueueRecord(this, user, indexManager)

    /**
     * Each call gives a new manager, whatever the user.
     */
    fun indexManager(user: User) = IndexManager()

    /**
     * Overlays are saved under this user's uid.
     */
    fun overlayCache(user: User) = OverlayCache(this, user.uid)
}

class Query(private val cursor: Cursor) {
    fun cursor() = cursor

    fun forEach(consumer: RowConsumer) {
        // Reads rows only for the consumer's effect; the cursor is closed afterwards.
        rows(consumer::accept)
    }

    /**
     * Walks the cursor once and closes it even if row throws, so each Query can be read only once.
     */
    fun <T : Any> rows(row: (Cursor) -> T): List<T> =
        cursor.use { generateSequence { if (it.moveToNext()) row(it) else null }.toList() }
}

/** Kind 1 sets the flag when a data_migrations row names BUILD_OVERLAYS. */
class RowConsumer(private val target: Any, @JvmField val kind: Int) {
    @Suppress("UNCHECKED_CAST")
    fun accept(row: Cursor) {
        when (kind) {
            // target is a one-slot array used as an out flag: slot 0 becomes true on a match and
            // is never reset here.
            1 -> if (row.getString(0) == "BUILD_OVERLAYS") (target as Array<Any?>)[0] = true
        }
    }
}

/**
 * One query per path; each path must be a String or the cast throws.
 */
class RemoteDocuments(private val persistence: SqlitePersistence) {
    // The contents by path; null for a document not stored.
    fun getAll(paths: Collection<Any?>): Map<String, String?> = paths.associate { path ->
        path as String to persistence.query("SELECT contents FROM remote_documents WHERE path = ?", path)
            .rows { it.getString(0) }.firstOrNull()
    }
}

class OverlayCache(private val persistence: SqlitePersistence, private val uid: String) {
    /**
     * INSERT OR REPLACE keeps one overlay per uid and path, and the latest save wins.
     */
    fun save(path: String, overlay: String) =
        persistence.execute("INSERT OR REPLACE INTO document_overlays VALUES (?, ?, ?)", uid, path, overlay)
}

class IndexManager

class MutationBatch(@JvmField val mutations: JSONObject) {
    /**
     * Gives the mutated document paths, in the order the JSON lists them.
     */
    fun keys(): List<String> = mutations.keys().asSequence().toList()
}

/** Indexes the stored documents not yet indexed. */
class IndexBackfiller(@JvmField val persistence: SqlitePersistence) {
    /**
     * Returns how many paths were added; running it again adds none until new documents are
     * stored.
     */
    fun backfill(): Int =
        persistence.execute("INSERT INTO index_entries SELECT path FROM remote_documents WHERE path NOT IN (SELECT path FROM index_entries)")

    companion object {
        const val BACKFILL_DELAY = 60_000L
    }
}

class GarbageCollector(@JvmField val store: SqlitePersistence) {
    // Keeps the newest maxDocuments documents.
    fun collect(settings: GcSettings): GcResults {
        // Keeps the rows with the highest rowids: with maxDocuments 2 and rowids 1, 2 and 3, row 1
        // is deleted, and 0 empties the table.
        val sql = "DELETE FROM remote_documents WHERE path NOT IN (SELECT path FROM remote_documents ORDER BY rowid DESC LIMIT ?)"
        store.execute(sql, settings.maxDocuments.toString())
        return GcResults()
    }
}

class GcSettings(@JvmField val maxDocuments: Int) {
    companion object {
        const val GC_DELAY = 300_000L
    }
}

class GcResults
