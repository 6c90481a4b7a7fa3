/*
 * Creates and versions the SQLite database behind the provider's pathImpression and
 * pathImpressionAlt routes. Its file name comes from StringFog.decrypt and its version from
 * SchemaSql.clickDbVersion, and the table SQL always runs before the index SQL.
 */
package com.gardavio.android.armada.sdk.impression

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.yz.fortune.runner.StringFog

class ClickDbHelper(context: Context) :
    SQLiteOpenHelper(
        context,
        StringFog.decrypt(
            ""
        ), null, SchemaSql.clickDbVersion
    ) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(SchemaSql.buildClickTableSql())
        db.execSQL(SchemaSql.buildClickIndexSql())
    }

    /**
     * Runs when the stored version is below clickDbVersion, for example 2 against 3. It executes a
     * fixed statement, the table SQL, a second fixed statement and then the index SQL, in that
     * order.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL(StringFog.decrypt(""))
        db.execSQL(SchemaSql.buildClickTableSql())
        db.execSQL(
            StringFog.decrypt("")
        )
        db.execSQL(SchemaSql.buildClickIndexSql())
    }

    /**
     * Any exception, including failure to open the database, is printed and swallowed, so the
     * caller gets no signal that the rebuild failed.
     */
    fun rebuildClickTables() {
        try {
            writableDatabase.execSQL(SchemaSql.buildClickTableSql())
            writableDatabase.execSQL(SchemaSql.buildClickIndexSql())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun executePresetStatements() {
        try {
            writableDatabase.execSQL(
                StringFog.decrypt("")
            )
            writableDatabase.execSQL(
                StringFog.decrypt("")
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
