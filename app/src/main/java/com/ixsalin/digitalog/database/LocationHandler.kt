/*
 * Keeps a separate SQLite file named "location_" plus the shared DATABASE_NAME, holding one
 * location table with id, name and code columns.
 */
package com.ixsalin.digitalog.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class LocationHandler(context: Context) : SQLiteOpenHelper(context, "location_" + DATABASE_NAME, null, DATABASE_VER) {
    val TABLE_NAME ="location"
    override fun onCreate(db: SQLiteDatabase?) {
        val sql = "CREATE TABLE "+TABLE_NAME+" (id INT, name VARCHAR(200), code VARCHAR(50) ) "
        db?.execSQL(sql)
    }

    override fun onUpgrade(db: SQLiteDatabase?, p1: Int, p2: Int) {
        // Any version change drops the table and rebuilds it empty, so stored locations are lost.
        val dropTable = "DROP TABLE "+TABLE_NAME;
        db?.execSQL(dropTable);
        val sql = "CREATE TABLE "+TABLE_NAME+" ( id INT, name VARCHAR(200), code VARCHAR(50) ) "
        db?.execSQL(sql)
    }
}
