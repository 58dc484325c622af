/*
 * Tests the vehicle log list under Robolectric. Opening the screen loads logs from AppHost's
 * backend, and the search box and button reload the list filtered by vehicle number. Each row
 * links to the form that closes an open log, to the checklist and to the expense screen. The
 * helpers open and search wait on the list size and on the progress bar, then read rows through
 * AppHost.rows. The screens that get launched are read from the activity's shadow.
 */
package com.ixsalin.digitalog

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VehiclelogActivityTest {

    @Before
    fun setUp() {
        AppHost.reset()
    }

    /**
     * The list must hold logs before any test searches; AppHost.settle runs after that wait,
     * before the activity is handed back.
     */
    private fun open(): VehiclelogActivity {
        val activity = Robolectric.buildActivity(VehiclelogActivity::class.java).setup().get()
        AppHost.waitFor("logs") { activity.list.size > 0 }
        AppHost.settle()
        return activity
    }

    private fun search(activity: VehiclelogActivity, term: String): List<View> {
        activity.findViewById<EditText>(R.id.editTextVehicleNumber).setText(term)
        activity.findViewById<View>(R.id.buttonSearch).performClick()
        // The progress bar being gone is taken as the end of a search, whether it found rows,
        // found none or failed.
        AppHost.waitFor("logs") { activity.findViewById<View>(R.id.Progressbar1).visibility == View.GONE }
        return AppHost.rows(activity.findViewById(R.id.RecyclerView1))
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    @Test
    fun searchListsLogsAndAnOpenLogsSwitchOpensTheFormToCloseIt() {
        val activity = open()
        assertEquals(listOf("DXB-1001", "DXB-1002"), activity.list.map { it.asset_no })
        // Searching 1002 leaves only the open log: it has no end time, so log_date ends in "start
        // - ", and its icon bar stays hidden until the card is clicked.
        val row = search(activity, "1002").single()
        assertEquals("Van", text(row, R.id.TextViewBrand))
        assertEquals("Cargo van", text(row, R.id.TextView_Vehicle_description))
        assertEquals("E102-Priya Nair", text(row, R.id.employee_name))
        assertEquals("2026-12-16 08:30:00 - ", text(row, R.id.log_date))
        assertEquals(View.GONE, row.findViewById<View>(R.id.LLIcons).visibility)
        row.findViewById<View>(R.id.CardView1).performClick()
        // The row is looked up again after the click and must now show its icons.
        assertEquals(View.VISIBLE, AppHost.rows(activity.findViewById(R.id.RecyclerView1))[0].findViewById<View>(R.id.LLIcons).visibility)

        // Turning the open log's switch on starts FormVechicleActivity with the log id 12, its
        // asset id 2 and the vehicle number as extras.
        AppHost.rows(activity.findViewById(R.id.RecyclerView1))[0].findViewById<Switch>(R.id.switch1).isChecked = true
        val form = shadowOf(activity).nextStartedActivity
        assertEquals(FormVechicleActivity::class.java.name, form.component!!.className)
        assertEquals("12", form.getStringExtra("id"))
        assertEquals("2", form.getStringExtra("asset_id"))
        assertEquals("DXB-1002", form.getStringExtra("no"))

        val returned = search(activity, "1001").single()
        // A closed log, with both start and end in log_date, hides its switch but keeps its space
        // (INVISIBLE).
        assertEquals(View.INVISIBLE, returned.findViewById<View>(R.id.switch1).visibility)
        assertEquals("2026-12-15 08:00:00 - 2026-12-15 17:30:00", text(returned, R.id.log_date))
        // A term that matches nothing gives an empty list and the No records found label.
        assertEquals(0, search(activity, "XYZ").size)
        assertEquals("No records found", activity.findViewById<TextView>(R.id.StatusLabel).text.toString())
    }

    @Test
    fun aServerErrorIsShownInsteadOfTheLogs() {
        val activity = open()
        // The route is made to fail only after open, so the first load succeeds and only the
        // search reports the server error in StatusLabel.
        AppHost.backend.failing.add("apivehicle/LogList")
        assertEquals(0, search(activity, "1002").size)
        assertEquals("Error in connecting server.", activity.findViewById<TextView>(R.id.StatusLabel).text.toString())
    }

    @Test
    fun addPicksAVehicleForANewTripAndTheLinksOpenChecklistAndExpenses() {
        val activity = open()
        activity.findViewById<View>(R.id.buttonAdd).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(AssetSelectActivity::class.java.name, pick.intent.component!!.className)
        // These extras play the result of AssetSelectActivity; the form then gets the picked asset
        // id 4 and number FL-0001.
        val picked = Intent().putExtra("id", "4").putExtra("name", "Toyota Forklift").putExtra("Vehicle_num", "FL-0001")
            .putExtra("description", "Electric forklift 1.5 t").putExtra("last_reading", 1500)
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picked)
        val form = shadowOf(activity).nextStartedActivity
        assertEquals(FormVechicleActivity::class.java.name, form.component!!.className)
        assertEquals("4", form.getStringExtra("asset_id"))
        assertEquals("FL-0001", form.getStringExtra("no"))

        val row = search(activity, "1002").single()
        // The checklist is opened for the row's asset, id 2, with type 2.
        row.findViewById<View>(R.id.Add_check_list).performClick()
        val checklist = shadowOf(activity).nextStartedActivity
        assertEquals(CheckList::class.java.name, checklist.component!!.className)
        assertEquals("2", checklist.getStringExtra("id"))
        assertEquals("2", checklist.getStringExtra("type"))

        row.findViewById<View>(R.id.Add_expense).performClick()
        val expense = shadowOf(activity).nextStartedActivity
        assertEquals(AddExpenseActivity::class.java.name, expense.component!!.className)
        // The expense screen gets log id 12 and asset id 2, plus the employee as code and name
        // joined by a space, where the row's own text joins them with a dash.
        assertEquals("12", expense.getStringExtra("log_id"))
        assertEquals("2", expense.getStringExtra("asset_id"))
        assertEquals("E102 Priya Nair", expense.getStringExtra("emp"))
        assertEquals("2", expense.getStringExtra("emp_id"))
    }
}
