/*
 * Opens the SQLite database behind the impression cache, creating its table from SchemaSql's
 * statement on first use; any version change runs one fixed statement and then recreates that
 * table.
 */
package com.gardavio.android.armada.sdk.impression

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.yz.fortune.runner.StringFog

class ImpressionDatabaseHelper(context: Context) :
    SQLiteOpenHelper(context, StringFog.decrypt(""), null, SchemaSql.cacheDbVersion) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(SchemaSql.buildCacheTableSql())
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL(StringFog.decrypt(""))
        db.execSQL(SchemaSql.buildCacheTableSql())
    }
}
