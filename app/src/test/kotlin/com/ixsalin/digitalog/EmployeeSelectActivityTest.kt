/*
 * Robolectric tests of the EmployeeSelectActivity picker against the backend AppHost resets. The
 * picker is always started for a result as if from FormVechicleActivity, optionally with MULTI set
 * to "Y". search() types a term, taps the search icon, waits for the progress bar to go and lays
 * out the rows. The tests cover country and location filters saved to and restored from the
 * default preferences, row details, single-pick results, errors and empty results. They also cover
 * multi-select, which gathers picks and returns them as JSON.
 */
package com.ixsalin.digitalog

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import co.whytecreations.famuzz.utils.defaultPrefs
import co.whytecreations.famuzz.utils.set

import com.google.gson.Gson
import com.ixsalin.digitalog.models.EmployeeModel

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EmployeeSelectActivityTest {

    @Before
    fun setUp() {
        AppHost.reset()
    }

    private fun picker(multi: Boolean = false): EmployeeSelectActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), EmployeeSelectActivity::class.java)
        if (multi) intent.putExtra("MULTI", "Y")
        val controller = Robolectric.buildActivity(EmployeeSelectActivity::class.java, intent)
        // started for a result, as FormVechicleActivity and NewRequestActivity start it
        shadowOf(controller.get()).setCallingActivity(ComponentName(RuntimeEnvironment.getApplication(), FormVechicleActivity::class.java))
        return controller.setup().get()
    }

    private fun search(activity: EmployeeSelectActivity, term: String): List<View> {
        activity.findViewById<EditText>(R.id.editTextVehicleNumber).setText(term)
        activity.findViewById<ImageView>(R.id.buttonSearch).performClick()
        AppHost.waitFor("employees") { activity.findViewById<View>(R.id.Progressbar1).visibility == View.GONE }
        return AppHost.rows(activity.findViewById(R.id.RecyclerView1))
    }

    @Test
    fun countryFiltersAreSavedAndSearchReturnsThePickedEmployee() {
        val activity = picker()
        val country = activity.findViewById<Spinner>(R.id.Country)
        assertEquals("All Country", AppHost.entries(country)[0])
        assertEquals("\uD83C\uDDE6\uD83C\uDDEA United Arab Emirates", AppHost.entries(country).last())
        // Selecting a country reloads the location spinner with that country's locations and
        // stores the choice as country_id.
        AppHost.select(country, "\uD83C\uDDE6\uD83C\uDDEA United Arab Emirates")
        val location = activity.findViewById<Spinner>(R.id.Location)
        assertEquals(listOf("All Location", "DIP - W/H", "JAFZA - Main W/H", "CGR - W/H", "Dubai - D3 Office"), AppHost.entries(location))
        AppHost.select(location, "DIP - W/H")
        // Country is stored as an Int and location as a String, so each is read with the matching
        // getter.
        assertEquals(130, defaultPrefs(activity).getInt("country_id", 0))
        assertEquals("1", defaultPrefs(activity).getString("location_id", ""))

        // Here an empty term returns the two employees within the saved country and location
        // filters.
        val rows = search(activity, "")
        assertEquals(listOf("E101-Ahmed Khan", "E105-Fatima Ali"), rows.map { it.findViewById<TextView>(R.id.textViewName).text.toString() })
        assertEquals("DIP - W/H\uD83C\uDDE6\uD83C\uDDEA", rows[0].findViewById<TextView>(R.id.textViewLocation).text.toString())
        assertEquals(View.VISIBLE, rows[0].findViewById<View>(R.id.fork).visibility)
        // INVISIBLE rather than GONE keeps the icon's space in the row.
        assertEquals(View.INVISIBLE, rows[0].findViewById<View>(R.id.firstaid).visibility)

        rows[1].findViewById<View>(R.id.ConstraintLayoutParent).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("E105-Fatima Ali", shadowOf(activity).resultIntent.getStringExtra("name"))
        assertEquals("5", shadowOf(activity).resultIntent.getStringExtra("id"))
    }

    @Test
    fun savedFiltersAreRestoredAndMissingPhoneOrEmailIsHidden() {
        val prefs = defaultPrefs(RuntimeEnvironment.getApplication())
        // Written before the picker is built, so the screen restores these filters when it starts
        // instead of its defaults.
        prefs["country_id"] = 114
        prefs["location_id"] = "2"
        val activity = picker()
        assertEquals("\uD83C\uDDF8\uD83C\uDDE6 Saudi Arabia", activity.findViewById<Spinner>(R.id.Country).selectedItem)
        assertEquals("Jeddah - W/H", activity.findViewById<Spinner>(R.id.Location).selectedItem)
        val row = search(activity, "omar").single()
        // A missing phone hides its row as INVISIBLE, while the email button stays visible.
        assertEquals(View.INVISIBLE, row.findViewById<LinearLayout>(R.id.LinearLayoutPhone).visibility)
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.email_send).visibility)
        assertEquals("Transport", row.findViewById<TextView>(R.id.textViewDepartment).text.toString())
        assertEquals(0, search(activity, "nobody").size)
        assertEquals("No records found", activity.findViewById<TextView>(R.id.StatusLabel).text.toString())
        // Only the search route fails, so the filters stay loaded, and the failed search shows the
        // error label with no rows.
        AppHost.backend.failing.add("Apiv1user/employeesearch")
        assertEquals(0, search(activity, "omar").size)
        assertEquals("Error in connecting server.", activity.findViewById<TextView>(R.id.StatusLabel).text.toString())
    }

    @Test
    fun multiSelectMovesPicksToTheSelectedListOnceAndReturnsThemAsJson() {
        val activity = picker(multi = true)
        // E10 matches several employees; the first row is tapped.
        search(activity, "E10")[0].findViewById<View>(R.id.ConstraintLayoutParent).performClick()
        // The title counts the employees picked so far.
        assertEquals("Employee List(1)", activity.title.toString())
        val selected = activity.findViewById<RecyclerView>(R.id.RecyclerViewSelected)
        assertEquals("\u2611 E101-Ahmed Khan", AppHost.rows(selected)[0].findViewById<TextView>(R.id.textViewName).text.toString())
        // the same employee found again and tapped again
        search(activity, "Ahmed")[0].findViewById<View>(R.id.ConstraintLayoutParent).performClick()
        // Tapping an employee already in the selected list shows this toast and leaves the count
        // at 1.
        assertEquals("Already selected", ShadowToast.getTextOfLatestToast())
        search(activity, "Priya")[0].findViewById<View>(R.id.ConstraintLayoutParent).performClick()
        assertEquals("Employee List(2)", activity.title.toString())

        activity.findViewById<View>(R.id.MultiSave).performClick()
        val json = shadowOf(activity).resultIntent.getStringExtra("listJson")
        val picked = Gson().fromJson(json, Array<EmployeeModel>::class.java)
        // Ids come back in pick order, 1 then 2, with no duplicate from the repeated tap.
        assertEquals(listOf("1", "2"), picked.map { it.id })
        assertEquals(true, activity.isFinishing)
    }
}
