/*
 * Exposes three SQLite databases through one ContentProvider, routing each call by the exact path
 * of the incoming Uri. onCreate builds one helper per database, and the helpers open their files
 * only when a read or write accessor first asks for a database. query, insert, delete and update
 * share one shape: match the path, fetch the database for that route, and run the operation on the
 * table named for it. Unknown paths, unopenable databases and SQL errors all end in a neutral
 * result (null, a row id of -1, or 0) rather than an exception. The companion builds the Uris
 * clients use to reach these routes.
 */
package com.gardavio.android.armada.sdk.impression

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteCantOpenDatabaseException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteDiskIOException
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteQueryBuilder
import android.net.Uri

import com.yz.fortune.runner.StringFog

class ImpClkContentProvider : ContentProvider() {

    /**
     * Each Uri is built by concatenating fixed strings around the host app's packageName, so every
     * app embedding this code gets its own Uris.
     */
    companion object uris {
        fun impressionUri(context: Context): Uri = Uri.parse(
            StringFog.decrypt("") + context.packageName +
                    StringFog.decrypt("") + StringFog.decrypt("") + StringFog.decrypt("")
        )

        fun clickUri(context: Context): Uri = Uri.parse(
            StringFog.decrypt("") + context.packageName +
                    StringFog.decrypt("") + StringFog.decrypt("") + StringFog.decrypt("")
        )

        fun cacheUri(context: Context): Uri = Uri.parse(
            StringFog.decrypt("") + context.packageName +
                    StringFog.decrypt("") + StringFog.decrypt("") +
                    StringFog.decrypt("")
        )

        fun rootUri(context: Context): Uri = Uri.parse(
            StringFog.decrypt("") + context.packageName +
                    StringFog.decrypt("")
        )
    }

    /**
     * All three helpers stay null until onCreate runs. While they are null, the accessors below
     * return null, so every operation takes its fallback result.
     */
    private var cacheHelper: ImpressionDatabaseHelper? = null
    private var clickHelper: ClickDbHelper? = null
    private var impressionHelper: ImpressionDbHelper? = null

    /**
     * Incoming Uri paths are compared with these strings for exact equality, so a path that
     * differs in any character, such as a trailing slash or an added row id, matches no route.
     */
    private val rootPath = StringFog.decrypt("")
    private val pathImpression = StringFog.decrypt("")
    private val pathImpressionAlt = StringFog.decrypt("")
    private val pathClick = StringFog.decrypt("")
    private val pathClickAlt = StringFog.decrypt("")

    /**
     * Only the cannot-open and disk-I/O exceptions are caught and turned into null. Any other
     * exception from opening the database reaches the caller. The five accessors below follow the
     * same pattern for their own helper and mode.
     */
    private fun readClickDatabase(): SQLiteDatabase? {
        try {
            return clickHelper?.readableDatabase
        } catch (e: SQLiteCantOpenDatabaseException) {
            e.printStackTrace()
        } catch (e: SQLiteDiskIOException) {
            e.printStackTrace()
        }

        return null
    }

    private fun writeClickDatabase(): SQLiteDatabase? {
        try {
            return clickHelper?.writableDatabase
        } catch (e: SQLiteCantOpenDatabaseException) {
            e.printStackTrace()
        } catch (e: SQLiteDiskIOException) {
            e.printStackTrace()
        }

        return null
    }

    private fun readCacheDatabase(): SQLiteDatabase? {
        try {
            return cacheHelper?.readableDatabase
        } catch (e: SQLiteCantOpenDatabaseException) {
            e.printStackTrace()
        } catch (e: SQLiteDiskIOException) {
            e.printStackTrace()
        }

        return null
    }

    private fun writeCacheDatabase(): SQLiteDatabase? {
        try {
            return cacheHelper?.writableDatabase
        } catch (e: SQLiteCantOpenDatabaseException) {
            e.printStackTrace()
        } catch (e: SQLiteDiskIOException) {
            e.printStackTrace()
        }

        return null
    }

    private fun readImpressionDatabase(): SQLiteDatabase? {
        try {
            return impressionHelper?.readableDatabase
        } catch (e: SQLiteCantOpenDatabaseException) {
            e.printStackTrace()
        } catch (e: SQLiteDiskIOException) {
            e.printStackTrace()
        }

        return null
    }

    private fun writeImpressionDatabase(): SQLiteDatabase? {
        try {
            return impressionHelper?.writableDatabase
        } catch (e: SQLiteCantOpenDatabaseException) {
            e.printStackTrace()
        } catch (e: SQLiteDiskIOException) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Always returns null, so no MIME type is reported for any Uri.
     */
    override fun getType(uri: Uri): String? {
        return null
    }

    /**
     * Builds the helpers without opening any database, so this returns true even when the files
     * cannot be opened. Open failures surface later as null from the accessors.
     */
    override fun onCreate(): Boolean {
        clickHelper = ClickDbHelper(context!!)
        cacheHelper = ImpressionDatabaseHelper(context!!)
        impressionHelper = ImpressionDbHelper(context!!)
        return true
    }

    /**
     * Neither groupBy nor having is passed through. Callers can shape the result only with the
     * projection, selection, selection arguments and sort order.
     */
    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        val path = uri.path

        val builder = SQLiteQueryBuilder()
        var db: SQLiteDatabase? = null
        // pathImpression and pathImpressionAlt both read the click database, while pathClick reads
        // the cache database and pathClickAlt reads the impression database. With no matching
        // path, db stays null.
        when (path) {
            pathImpression -> {
                db = readClickDatabase()
                builder.tables = StringFog.decrypt("")
            }
            pathImpressionAlt -> {
                db = readClickDatabase()
                builder.tables = StringFog.decrypt("")
            }
            pathClick -> {
                db = readCacheDatabase()
                builder.tables = StringFog.decrypt("")
            }
            pathClickAlt -> {
                db = readImpressionDatabase()
                builder.tables = StringFog.decrypt("")
            }
        }
        // A null here covers both an unknown path and a database that failed to open, and the
        // caller cannot tell the two apart.
        if (db == null) return null
        // Only SQLiteException is caught, turning a bad selection or a missing table into a null
        // cursor.
        return try {
            builder.query(db, projection, selection, selectionArgs, null, null, sortOrder)
        } catch (e: SQLiteException) {
            null
        }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val path = uri.path
        // The value stays -1 when no path matches, when the database cannot be opened, or when an
        // exception is caught. SQLiteDatabase.insert itself also returns -1 on failure.
        var ret: Long = -1
        try {
            when (path) {
                pathImpression -> {
                    ret =
                        writeClickDatabase()?.insert(StringFog.decrypt(""), null, values) ?: -1
                }
                pathImpressionAlt -> {
                    ret =
                        writeClickDatabase()?.insert(StringFog.decrypt(""), null, values) ?: -1
                }
                pathClick -> {
                    ret =
                        writeCacheDatabase()?.insert(StringFog.decrypt(""), null, values) ?: -1
                }
                pathClickAlt -> {
                    ret =
                        writeImpressionDatabase()?.insert(
                            StringFog.decrypt(""),
                            null,
                            values
                        ) ?: -1
                }
            }
        } catch (e: SQLException) {
            e.printStackTrace()
        }

        // The result joins the request path and the row id with a slash and carries no scheme or
        // authority. For a path "/p" and row 7 it is "/p/7", and after a failure it is "/p/-1".
        return Uri.parse("$path/$ret")
    }

    /**
     * Returns the number of rows removed. Under SQLiteDatabase.delete, a null selection removes
     * every row in the routed table.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        val path = uri.path
        try {
            // Uses the same routing as query: both impression paths go to the click database,
            // pathClick to the cache database and pathClickAlt to the impression database.
            when (path) {
                pathImpression -> {
                    return writeClickDatabase()?.delete(
                        StringFog.decrypt(""),
                        selection,
                        selectionArgs
                    ) ?: 0
                }
                pathImpressionAlt -> {
                    return writeClickDatabase()?.delete(
                        StringFog.decrypt(""),
                        selection,
                        selectionArgs
                    ) ?: 0
                }
                pathClick -> {
                    return writeCacheDatabase()?.delete(
                        StringFog.decrypt(""),
                        selection,
                        selectionArgs
                    ) ?: 0
                }
                pathClickAlt -> {
                    return writeImpressionDatabase()?.delete(
                        StringFog.decrypt(""),
                        selection,
                        selectionArgs
                    ) ?: 0
                }
            }
        } catch (exception: SQLException) {
        }
        // This is reached for an unknown path or a caught SQLException, so 0 cannot be told apart
        // from a successful call that matched no rows.
        return 0
    }

    /**
     * Routes exactly as delete does and returns the count of changed rows, or 0 for an unknown
     * path, an unopenable database or a caught SQLException.
     */
    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        val path = uri.path
        try {
            when (path) {
                pathImpression -> {
                    return writeClickDatabase()?.update(
                        StringFog.decrypt(""),
                        values,
                        selection,
                        selectionArgs
                    ) ?: 0
                }
                pathImpressionAlt -> {
                    return writeClickDatabase()?.update(
                        StringFog.decrypt(""),
                        values,
                        selection,
                        selectionArgs
                    ) ?: 0
                }
                pathClick -> {
                    return writeCacheDatabase()?.update(
                        StringFog.decrypt(""),
                        values,
                        selection,
                        selectionArgs
                    ) ?: 0
                }
                pathClickAlt -> {
                    return writeImpressionDatabase()?.update(
                        StringFog.decrypt(""),
                        values,
                        selection,
                        selectionArgs
                    ) ?: 0
                }
            }
        } catch (exception: SQLException) {
        }
        return 0
    }
}
