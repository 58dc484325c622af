/*
 * Robolectric tests of AddExpenseActivity against the local backend that AppHost resets before
 * each test, with user_id set to "1" in the default preferences. Each test opens the screen with
 * the extras of a vehicle log, waits for the TodayExpense request and lets late replies settle. It
 * then fills in amount and notes and taps save. One test checks that a saved expense appears on
 * reopening; the other checks that a refused or failed save leaves the screen open with its input.
 */
package com.ixsalin.digitalog

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView

import co.whytecreations.famuzz.utils.defaultPrefs
import co.whytecreations.famuzz.utils.set

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AddExpenseActivityTest {

    @Before
    fun setUp() {
        AppHost.reset()
        // Set before any activity is built, so the value is already in the default preferences
        // when the screen starts.
        defaultPrefs(RuntimeEnvironment.getApplication())["user_id"] = "1"
    }

    /** As the log list's expense link opens it for the open log of DXB-1002. */
    private fun open(): AddExpenseActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), AddExpenseActivity::class.java)
            .putExtra("asset_id", "2").putExtra("name", "Van").putExtra("no", "DXB-1002").putExtra("description", "Cargo van")
            .putExtra("log_id", "12").putExtra("emp", "E102 Priya Nair").putExtra("emp_id", "2")
        val activity = Robolectric.buildActivity(AddExpenseActivity::class.java, intent).setup().get()
        // Seeing the route requested does not mean its reply was handled, so settle() runs the
        // main looper for a further 300 ms by default.
        AppHost.waitFor("today's expenses") { AppHost.backend.routes.contains("Apivehicle/TodayExpense") }
        AppHost.settle()
        return activity
    }

    private fun save(activity: AddExpenseActivity, amount: String, notes: String) {
        activity.findViewById<EditText>(R.id.amount).setText(amount)
        activity.findViewById<EditText>(R.id.notes).setText(notes)
        activity.findViewById<View>(R.id.saveButton).performClick()
        // An enabled save button is taken as the end of the save, whether it succeeded or failed;
        // waitFor fails the test after 15 s.
        AppHost.waitFor("save") { activity.findViewById<View>(R.id.saveButton).isEnabled }
    }

    @Test
    fun savedExpenseIsListedUnderTheVehicleForTheLogsEmployee() {
        val first = open()
        assertEquals("E102 Priya Nair", first.findViewById<TextView>(R.id.TextViewEmployeeName).text.toString())
        assertEquals("DXB-1002", first.findViewById<TextView>(R.id.TextView_Vehicle_num).text.toString())
        // Empty because setUp reloaded the backend store from its seed.
        assertEquals(0, first.list.size)
        save(first, "45.50", "Fuel")
        assertTrue(first.isFinishing)

        val again = open()
        val row = AppHost.rows(again.findViewById(R.id.RecyclerView1)).single()
        assertEquals("\uD83D\uDC77Priya Nair", row.findViewById<TextView>(R.id.textViewEmployeename).text.toString())
        assertEquals("45.50", row.findViewById<TextView>(R.id.textViewAMount).text.toString())
        assertEquals("Fuel", row.findViewById<TextView>(R.id.textViewComment).text.toString())
        assertEquals(backendstub.today(), row.findViewById<TextView>(R.id.textViewDate).text.toString())
    }

    @Test
    fun refusedExpenseKeepsTheInput() {
        val activity = open()
        save(activity, "", "Tolls")
        assertEquals("Error in saving", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        assertEquals("Tolls", activity.findViewById<EditText>(R.id.notes).text.toString())

        // server errors, on the list and on the save
        AppHost.backend.failing.addAll(listOf("Apivehicle/TodayExpense", "apivehicle/saveExpense"))
        val failed = open()
        // Cleared so the toast checked below comes from this save, not from the earlier refused
        // one or the failed list load.
        ShadowToast.reset()
        save(failed, "12", "Tolls")
        assertEquals("Error in saving", ShadowToast.getTextOfLatestToast())
        assertFalse(failed.isFinishing)
    }
}
