/*
 * Holds the names, column fragments and version numbers for the SQLite databases, and builds their
 * schema statements from these parts. Every builder uses the same pattern: an opening string, the
 * object's name, a separator, the parts joined by a separator, and a closing string. All values
 * are computed once, when the object is first accessed.
 */
package com.gardavio.android.armada.sdk.impression

import com.yz.fortune.runner.StringFog

object SchemaSql {

    val clickTableName = StringFog.decrypt("")
    val clickIndexName = StringFog.decrypt("")
    val cacheTableName = StringFog.decrypt("")
    val impressionTableName = StringFog.decrypt("")
    val cacheIndexName = StringFog.decrypt("")
    val cacheColumnName = StringFog.decrypt("")
    val impressionIndexName = StringFog.decrypt("")
    val impressionColumnName = StringFog.decrypt("")
    val clickColumnName = StringFog.decrypt("")
    val clickSuffix = StringFog.decrypt("")
    val cacheSuffix = StringFog.decrypt("")
    /**
     * Each array lists fragments in the order they are appended to the table or index statement.
     * Adding an element adds one fragment and one more separator before it.
     */
    private val clickTableParts = arrayOf(
        StringFog.decrypt(""),
        StringFog.decrypt(""),
        StringFog.decrypt(""),
        StringFog.decrypt("")
    )
    private val clickIndexParts = arrayOf(
        StringFog.decrypt(""),
        StringFog.decrypt(""),
        StringFog.decrypt(""),
        StringFog.decrypt("")
    )
    private val cacheTableParts = arrayOf(
        StringFog.decrypt(""),
        StringFog.decrypt(""),
        StringFog.decrypt(""),
        StringFog.decrypt("")
    )
    private val impressionTableParts = arrayOf(
        StringFog.decrypt(""),
        StringFog.decrypt(""),
        StringFog.decrypt(""),
        StringFog.decrypt("")
    )

    /**
     * The helpers pass these values as database versions. Raising clickDbVersion from 3 to 4 makes
     * ClickDbHelper.onUpgrade run on devices that store 3. Lowering it makes SQLiteOpenHelper's
     * default onDowngrade throw.
     */
    const val clickDbVersion = 3
    const val impressionDbVersion = 1
    const val cacheDbVersion = 1

    fun buildClickTableSql(): String {
        val buffer = StringBuilder()

        buffer.append(StringFog.decrypt(""))
            .append(clickTableName).append(StringFog.decrypt(""))

        // A separator is written only between elements. With four parts, separators follow indices
        // 0, 1 and 2 but not 3, giving three in total.
        for (i in clickTableParts.indices) {
            buffer.append(clickTableParts[i])
            if (i < clickTableParts.size - 1) {
                buffer.append(StringFog.decrypt(""))
            }
        }

        buffer.append(StringFog.decrypt(""))

        return buffer.toString()
    }

    fun buildClickIndexSql(): String {
        val buffer = StringBuilder()

        buffer.append(StringFog.decrypt(""))
            .append(clickIndexName).append(StringFog.decrypt(""))

        for (i in clickIndexParts.indices) {
            buffer.append(clickIndexParts[i])
            if (i < clickIndexParts.size - 1) {
                buffer.append(StringFog.decrypt(""))
            }
        }

        buffer.append(StringFog.decrypt(""))

        return buffer.toString()
    }

    fun buildCacheTableSql(): String {
        val buffer = StringBuilder()

        buffer.append(StringFog.decrypt(""))
            .append(cacheTableName).append(StringFog.decrypt(""))

        for (i in cacheTableParts.indices) {
            buffer.append(cacheTableParts[i])
            if (i < cacheTableParts.size - 1) {
                buffer.append(StringFog.decrypt(""))
            }
        }

        buffer.append(StringFog.decrypt(""))

        return buffer.toString()
    }

    /**
     * Used by ImpressionDbHelper for both onCreate and onUpgrade, so any change here affects new
     * installs and upgrades alike.
     */
    fun buildImpressionTableSql(): String {
        val buffer = StringBuilder()

        buffer.append(StringFog.decrypt(""))
            .append(impressionTableName).append(StringFog.decrypt(""))

        for (i in impressionTableParts.indices) {
            buffer.append(impressionTableParts[i])
            if (i < impressionTableParts.size - 1) {
                buffer.append(StringFog.decrypt(""))
            }
        }

        buffer.append(StringFog.decrypt(""))

        return buffer.toString()
    }
}
