/*
 * Robolectric tests of the local SQLite helpers. Reminder rows are written straight into
 * TABLE_REMINDER and read back through Databasehandler, and the country and location tables are
 * used after the reminder database was opened first.
 */
package com.ixsalin.digitalog

import com.ixsalin.digitalog.database.CountryHandler
import com.ixsalin.digitalog.database.DATE_PATTERN
import com.ixsalin.digitalog.database.Databasehandler
import com.ixsalin.digitalog.database.LocationHandler
import com.ixsalin.digitalog.database.TABLE_REMINDER

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DatabasehandlerTest {

    @Test
    fun remindersOfThisMinuteAreReadAndAnActivitysRemindersDeleted() {
        val handler = Databasehandler(RuntimeEnvironment.getApplication())
        val format = SimpleDateFormat(DATE_PATTERN, Locale.ENGLISH)
        val now = format.format(Calendar.getInstance().time)
        // Two hours ahead keeps these rows out of the current minute, so only the first row is
        // due.
        val later = format.format(Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, 2) }.time)
        handler.writableDatabase.use { db ->
            db.execSQL("INSERT INTO $TABLE_REMINDER VALUES (?, ?, ?, ?)", arrayOf<Any>(7, now, "Check tyres", "DXB-1001"))
            db.execSQL("INSERT INTO $TABLE_REMINDER VALUES (?, ?, ?, ?)", arrayOf<Any>(7, later, "Return van", "DXB-1002"))
            db.execSQL("INSERT INTO $TABLE_REMINDER VALUES (?, ?, ?, ?)", arrayOf<Any>(8, later, "Service", "FL-0001"))
        }

        val due = handler.readActivity()
        assertEquals(1, due.size)
        assertEquals(7, due[0].activity_id)
        assertEquals("Check tyres", due[0].msg)
        assertEquals("DXB-1001", due[0].header)

        assertTrue(handler.haveReminder("8"))
        // Both rows of activity 7 are removed, the due one and the later one, and the count is
        // returned; a second call finds none and returns 0.
        assertEquals(2, handler.deleteActivityReminder("7", RuntimeEnvironment.getApplication()))
        assertFalse(handler.haveReminder("7"))
        assertEquals(0, handler.deleteActivityReminder("7", RuntimeEnvironment.getApplication()))
    }

    @Test
    fun countryAndLocationTablesExistAfterTheRemindersWereOpenedFirst() {
        val app = RuntimeEnvironment.getApplication()
        // Opening the reminder database first is the order under test; the inserts that follow
        // show the country and location tables still exist.
        Databasehandler(app).readableDatabase
        CountryHandler(app).writableDatabase.execSQL("INSERT INTO country VALUES (?, ?, ?)", arrayOf<Any>(130, "United Arab Emirates", "AE"))
        LocationHandler(app).writableDatabase.execSQL("INSERT INTO location VALUES (?, ?, ?)", arrayOf<Any>(1, "DIP - W/H", "DIP"))
    }
}
