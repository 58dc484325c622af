/*
 * Keeps a separate SQLite file named "country_" plus the shared DATABASE_NAME, holding one country
 * table with id, name and code columns.
 */
package com.ixsalin.digitalog.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class CountryHandler(context: Context) : SQLiteOpenHelper(context, "country_" + DATABASE_NAME, null, DATABASE_VER) {
   val TABLE_NAME ="country"
    override fun onCreate(db: SQLiteDatabase?) {
        val sql = "CREATE TABLE "+TABLE_NAME+" (id INT, name VARCHAR(200), code VARCHAR(50) ) "
        db?.execSQL(sql)
    }

    override fun onUpgrade(db: SQLiteDatabase?, p1: Int, p2: Int) {
        // On any version change the table is dropped and rebuilt empty, so stored countries are
        // lost and must be reinserted.
        val dropTable = "DROP TABLE "+TABLE_NAME;
        db?.execSQL(dropTable);
        val sql = "CREATE TABLE "+TABLE_NAME+" ( id INT, name VARCHAR(200), code VARCHAR(50) ) "
        db?.execSQL(sql)
    }
}
