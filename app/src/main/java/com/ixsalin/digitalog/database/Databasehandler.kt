/*
 * Stores reminders in a table of the shared SQLite database and reads them in three ways: rows
 * whose time text matches the current minute, deletion by activity id, and an existence check by
 * activity id. Times are kept as plain strings in DATE_PATTERN. Whatever writes rows must
 * therefore format times with the same pattern and an English locale, or readActivity will never
 * match them.
 */
package com.ixsalin.digitalog.database

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

/**
 * Also used as the suffix of the country and location helpers' file names, so changing it moves
 * all three databases.
 */
val DATABASE_NAME = "mydb"

val DATABASE_VER = 1

val TABLE_REMINDER = "remainder"

/**
 * Day, month, year, 12-hour hour, minute and AM/PM joined by underscores, so matching is to the
 * minute and seconds are dropped.
 */
val DATE_PATTERN = "dd_MM_yyyy_hh_mm_a"

class Databasehandler(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VER) {
    override fun onCreate(db: SQLiteDatabase?) {
        val sql = "CREATE TABLE " + TABLE_REMINDER + " (activity_id INT, time VARCHAR(20), msg VARCHAR(500), header VARCHAR(100)) "
        db?.execSQL(sql)
    }

    override fun onUpgrade(p0: SQLiteDatabase?, p1: Int, p2: Int) {
        TODO("Not yet implemented")
    }

    /**
     * Formats the current time with DATE_PATTERN and returns only the rows whose stored time
     * string is exactly equal to it. A row saved for the same minute in a different format is not
     * returned.
     */
    fun readActivity(): List<ReminderModel> {
        val list = ArrayList<ReminderModel>()
        val db: SQLiteDatabase = readableDatabase;
        val c = Calendar.getInstance();
        val currentDate = c.time
        // Locale.ENGLISH fixes the AM/PM marker text, so it does not change with the device
        // language.
        val df = SimpleDateFormat(DATE_PATTERN, Locale.ENGLISH)
        val formattedDate: String = df.format(currentDate)
        val selectQuery = "SELECT * FROM " + TABLE_REMINDER + " WHERE time = '" + formattedDate + "' "
        Log.d("DB", selectQuery)
        val cursor = db.rawQuery(selectQuery, null)
        // An empty result makes moveToFirst false, and the method then returns an empty list.
        if (cursor.moveToFirst()) {
            do {
                println("id = " + cursor.getInt(0).toString())
                println("time = " + cursor.getString(2).toString())
                // SELECT * relies on the column order from onCreate: activity_id, time, msg,
                // header.
                list.add(ReminderModel(cursor.getInt(0), cursor.getString(1).toString(), cursor.getString(2).toString(), cursor.getString(3).toString()))
            } while (cursor.moveToNext())
        }
        cursor.close()
        db.close()
        return list
    }

    fun deleteActivityReminder(activityId: String, context: Context): Int {
        val db = this.writableDatabase
        val whereClause: String = "activity_id = ?"
        val args = arrayOf(activityId)
        // Returns the number of rows removed, which is 0 when the activity had no reminder and can
        // be more than 1 when duplicates exist.
        val result: Int = db.delete(TABLE_REMINDER, whereClause, args)
        return result
    }

    fun haveReminder(activity_id: String): Boolean {
        val selectQuery = "SELECT * FROM " + TABLE_REMINDER + " WHERE activity_id = ? "
        val db: SQLiteDatabase = readableDatabase;
        val cursor: Cursor = db.rawQuery(selectQuery, arrayOf(activity_id))
        // True when at least one row matches; use closes the cursor whether or not a row is found.
        return cursor.use { it.moveToFirst() }

    }
}
