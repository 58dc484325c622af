/*
 * Robolectric tests of the AssetSelectActivity picker against the backend that AppHost resets
 * before each test. open() builds the screen, optionally as if VehiclelogActivity had started it
 * for a result, and waits until the sub-category spinner holds more than its first entry. search()
 * types a term, taps search, waits for the progress bar to go and lays out the result rows. The
 * tests cover the preselected default category, what a tapped row returns, the checklist link,
 * empty results and server errors.
 */
package com.ixsalin.digitalog

import android.app.Activity
import android.content.ComponentName
import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

import com.ixsalin.digitalog.utl.DEFAULT_ASSET_CATEGORY

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AssetSelectActivityTest {

    @Before
    fun setUp() {
        AppHost.reset()
    }

    private fun open(forResult: Boolean): AssetSelectActivity {
        val controller = Robolectric.buildActivity(AssetSelectActivity::class.java)
        // With a calling activity, a row tap sets a result; the test without one shows that a row
        // tap then starts nothing.
        if (forResult) shadowOf(controller.get()).setCallingActivity(ComponentName(RuntimeEnvironment.getApplication(), VehiclelogActivity::class.java))
        val activity = controller.setup().get()
        // More than one entry means the reply has filled the spinner beyond the "All Sub Category"
        // entry it starts with, which is all it keeps on failure.
        AppHost.waitFor("sub-categories") { AppHost.entries(activity.findViewById(R.id.SubCategory)).size > 1 }
        return activity
    }

    private fun search(activity: AssetSelectActivity, term: String): List<View> {
        activity.findViewById<EditText>(R.id.editTextVehicleNumber).setText(term)
        activity.findViewById<View>(R.id.buttonSearch).performClick()
        // The progress bar going GONE marks the end of a search, whether it returned rows, none or
        // an error.
        AppHost.waitFor("assets") { activity.findViewById<View>(R.id.Progressbar1).visibility == View.GONE }
        return AppHost.rows(activity.findViewById(R.id.RecyclerView1))
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    @Test
    fun defaultCategoryIsPreselectedAndSearchSendsEveryFilter() {
        val activity = open(forResult = true)
        val category = activity.findViewById<Spinner>(R.id.Category)
        assertEquals(listOf("All Category", "Vehicles", "Material Handling"), AppHost.entries(category))
        // The constant is checked too, so a change to the default category shows up here rather
        // than as a puzzling selection failure.
        assertEquals("1", DEFAULT_ASSET_CATEGORY)
        assertEquals("Vehicles", category.selectedItem)
        assertEquals(listOf("All Sub Category", "Truck", "Van"), AppHost.entries(activity.findViewById(R.id.SubCategory)))
        AppHost.select(activity.findViewById(R.id.Country), "\uD83C\uDDE6\uD83C\uDDEA United Arab Emirates")
        AppHost.select(activity.findViewById(R.id.SubCategory), "Van")

        // Country, sub-category Van and the term DXB together narrow the seed data to one row,
        // which single() requires.
        val row = search(activity, "DXB").single()
        assertEquals("Toyota Van", text(row, R.id.TextViewBrand))
        assertEquals("DXB-1002", text(row, R.id.TextView_Vehicle_num))
        assertEquals("JAFZA - Main W/H\uD83C\uDDE6\uD83C\uDDEA", text(row, R.id.CountryLocation))
        // on a trip: its driver and start location, marked red
        assertEquals("\uD83D\uDC64  E102-Priya Nair  \uD83D\uDCCC JAFZA Warehouse", text(row, R.id.EmployeName))
        assertEquals(Color.RED, row.findViewById<TextView>(R.id.avilabeTick).currentTextColor)

        row.findViewById<View>(R.id.CardView1).performClick()
        val result = shadowOf(activity).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("Toyota Van", result.getStringExtra("name"))
        assertEquals("DXB-1002", result.getStringExtra("Vehicle_num"))
        assertEquals("Cargo van", result.getStringExtra("description"))
        // The last reading is the only Int extra; the other extras are Strings.
        assertEquals(54000, result.getIntExtra("last_reading", 0))
        assertEquals("2", result.getStringExtra("id"))
        assertEquals("2", result.getStringExtra("type"))
    }

    @Test
    fun forkliftsGetTheirIconAndTheChecklistLinkOpensTheChecklist() {
        val activity = open(forResult = false)
        // The default category is Vehicles, so All Category is chosen to let forklifts match.
        AppHost.select(activity.findViewById(R.id.Category), "All Category")
        val rows = search(activity, "FL-")
        val row = rows.single()
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.asset_icon).visibility)
        assertEquals(View.GONE, row.findViewById<View>(R.id.EmployeName).visibility)
        assertEquals(Color.GREEN, row.findViewById<TextView>(R.id.avilabeTick).currentTextColor)

        row.findViewById<View>(R.id.CardView1).performClick()
        // Without a calling activity the card tap starts nothing; only the checklist link opens a
        // screen.
        assertNull(shadowOf(activity).nextStartedActivity)
        row.findViewById<View>(R.id.textViewCheckList).performClick()
        val checklist = shadowOf(activity).nextStartedActivity
        assertEquals(CheckList::class.java.name, checklist.component!!.className)
        assertEquals("4", checklist.getStringExtra("id"))
        assertEquals("5", checklist.getStringExtra("type"))
        assertEquals(0, search(activity, "no-such-asset").size)
        assertEquals("No records found", activity.findViewById<TextView>(R.id.StatusLabel).text.toString())
    }

    @Test
    fun serverErrorsAreShownInsteadOfTheLists() {
        AppHost.backend.failing.add("apimaster/catgory")
        // open() is not used because it waits for sub-categories; here the wait is for the status
        // label to appear.
        val noCategories = Robolectric.buildActivity(AssetSelectActivity::class.java).setup().get()
        AppHost.waitFor("categories") { noCategories.findViewById<View>(R.id.StatusLabel).visibility == View.VISIBLE }
        assertEquals("Error in connecting server.", noCategories.findViewById<TextView>(R.id.StatusLabel).text.toString())

        AppHost.backend.failing.clear()
        // Sub-categories and asset search both fail, so the spinner keeps only its first entry and
        // a search shows the error instead of rows.
        AppHost.backend.failing.addAll(listOf("apimaster/subcatgory", "Apiv1user/assetsearch"))
        val activity = Robolectric.buildActivity(AssetSelectActivity::class.java).setup().get()
        AppHost.waitFor("sub-categories") { activity.findViewById<View>(R.id.StatusLabel).visibility == View.VISIBLE }
        assertEquals(listOf("All Sub Category"), AppHost.entries(activity.findViewById(R.id.SubCategory)))
        assertEquals(0, search(activity, "DXB").size)
        assertEquals("Error in connecting server.", activity.findViewById<TextView>(R.id.StatusLabel).text.toString())
    }
}
