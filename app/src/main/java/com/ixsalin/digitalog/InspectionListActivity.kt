/*
 * Fills a country spinner and a location spinner from Hardcode data, and the location choices
 * depend on the chosen country. The last choices are read from default preferences at start, and
 * each new selection is written back. Position 0 of each spinner is an "All" entry, stored as
 * country id 0 or an empty location id, so list indexes are spinner position minus one. Changing
 * the country rebuilds the location spinner and re-selects the saved location if that country
 * still has it.
 */
package com.ixsalin.digitalog

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter

import androidx.appcompat.app.AppCompatActivity

import co.whytecreations.famuzz.utils.defaultPrefs
import co.whytecreations.famuzz.utils.get
import co.whytecreations.famuzz.utils.set

import com.ixsalin.digitalog.database.Hardcode
import com.ixsalin.digitalog.models.CountryModel
import com.ixsalin.digitalog.models.LocationModel
import com.ixsalin.digitalog.utl.CountryFlags

import kotlinx.android.synthetic.main.activity_inspection_list.*

class InspectionListActivity : AppCompatActivity() {

    // 0 means "All Country".
    var selectedCountryID = 0
    val countryList: MutableList<CountryModel> = arrayListOf()
    val locationList: MutableList<LocationModel> = arrayListOf()
    // An empty string means "All Location". Location ids are compared as strings.
    var selectedLocationID: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inspection_list)
        title = "Inspection List"
        init()
    }

    private fun init() {
        addCountrySpinner()
    }

    private fun addCountrySpinner() {
        val defaultPreferences = this.defaultPrefs()
        val sharedCountryID = defaultPreferences["country_id", 0]
        // The saved location is read only when the country lookup gives a non-null value.
        sharedCountryID?.let {
            selectedCountryID = it

            val sharedLocationID = defaultPreferences["location_id", ""]
            selectedLocationID = sharedLocationID.toString()
        }

        var selectedIndex = 0
        countryList.addAll(Hardcode.getCountry())
        var array = arrayListOf<String>()
        // With this entry first, countryList[i] sits at spinner position i + 1.
        array.add(0, "All Country")
        for (i in countryList) {
            array.add(CountryFlags.getCountryFlagByCountryCode(i.code)+" "+i.name)
            if (i.id == selectedCountryID) {
                // size - 1 is the index of the entry just added. If no country matches, index 0
                // ("All Country") stays selected.
                selectedIndex = array.size - 1
            }
        }
        val adapter = ArrayAdapter(this, R.layout.auto_complete_item, array)
        println(array)
        this.Country.setAdapter(adapter)
        this.Country.setSelection(selectedIndex)

        // Each selection saves the country id and rebuilds the location spinner, so the location
        // list always follows the current country.
        this.Country.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(p0: AdapterView<*>?) {
                selectedCountryID = 0
                this@InspectionListActivity.defaultPrefs()["country_id"] = selectedCountryID
                loadLocationSpinner()
            }

            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, pos: Int, p3: Long) {
                // Position 0 is "All Country". For example, position 3 maps to countryList[2].
                if (pos - 1 >= 0) {
                    selectedCountryID = countryList[pos - 1].id
                    println("Country " + countryList[pos - 1].name)
                } else {
                    selectedCountryID = 0
                }
                this@InspectionListActivity.defaultPrefs()["country_id"] = selectedCountryID
                loadLocationSpinner()
            }
        }

        // This listener is attached before loadLocationSpinner first fills the spinner.
        Location.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(p0: AdapterView<*>?) {
                selectedLocationID = ""
                this@InspectionListActivity.defaultPrefs()["location_id"] = selectedLocationID
            }

            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, pos: Int, p3: Long) {
                if (pos - 1 >= 0) {
                    // Stored as a string so it matches the toString() comparison in
                    // loadLocationSpinner.
                    selectedLocationID = locationList[pos - 1].id.toString()
                    println("Location " + locationList[pos - 1].name)
                } else {
                    selectedLocationID = ""
                }
                this@InspectionListActivity.defaultPrefs()["location_id"] = selectedLocationID
            }
        }

        // First fill of the location spinner, using the country id read from preferences.
        loadLocationSpinner()
    }


    private fun loadLocationSpinner() {
        // Clearing keeps locationList aligned with the new spinner entries, so pos - 1 picks the
        // right location.
        locationList.clear()
        var selectedIndex = 0
        locationList.addAll(Hardcode.getLocation(selectedCountryID))
        var array = arrayListOf<String>()
        array.add(0, "All Location")
        for (i in locationList) {
            array.add(i.name)
            // A saved location that the current country lacks matches nothing, so index 0 ("All
            // Location") is selected.
            if (i.id.toString() == selectedLocationID) {
                selectedIndex = array.size - 1
            }
        }
        val adapter = ArrayAdapter(this, R.layout.auto_complete_item, array)
        println(array)
        this.Location.setAdapter(adapter)
        this.Location.setSelection(selectedIndex)
    }


}
