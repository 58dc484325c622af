/*
 * Checks that the inspection list restores its country and location filters from shared
 * preferences and writes each change back. The country is stored as an Int and the location id as
 * a String, so each is read back with the matching getter.
 */
package com.ixsalin.digitalog

import android.widget.Spinner

import co.whytecreations.famuzz.utils.defaultPrefs
import co.whytecreations.famuzz.utils.set

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class InspectionListActivityTest {

    @Test
    fun restoresTheSavedFiltersAndSavesEachChange() {
        val prefs = defaultPrefs(RuntimeEnvironment.getApplication())
        // Both values are set before the activity is built, so the restored selection comes from
        // them.
        prefs["country_id"] = 114
        prefs["location_id"] = "8"
        val activity = Robolectric.buildActivity(InspectionListActivity::class.java).setup().get()
        val country = activity.findViewById<Spinner>(R.id.Country)
        val location = activity.findViewById<Spinner>(R.id.Location)
        assertEquals("\uD83C\uDDF8\uD83C\uDDE6 Saudi Arabia", country.selectedItem)
        assertEquals("Riyadh - W/H", location.selectedItem)

        AppHost.select(country, "\uD83C\uDDF6\uD83C\uDDE6 Qatar")
        // Changing the country reloads the locations with the all-locations entry first, and
        // clears location_id to an empty string until a location is picked.
        assertEquals(listOf("All Location", "Doha - W/H", "Doha Office"), AppHost.entries(location))
        assertEquals(112, prefs.getInt("country_id", 0))
        assertEquals("", prefs.getString("location_id", null))
        AppHost.select(location, "Doha Office")
        assertEquals("10", prefs.getString("location_id", null))
    }
}
