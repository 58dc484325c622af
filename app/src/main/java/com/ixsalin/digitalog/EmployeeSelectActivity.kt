/*
 * Lets the user search employees by vehicle number, country and location through RfClient and
 * returns the choice to the calling activity. The country and location spinners are built from
 * Hardcode data and save each choice in default preferences, which restores it on the next launch;
 * changing the country rebuilds the location spinner. Search results fill employeeList, which
 * adapter displays, and EmployeeAdapter reports each tap through onClicked. In single mode a tap
 * returns that employee's name and id at once; in multi mode taps move employees into
 * employeeListSelected, and MultiSave returns that list as JSON.
 */
package com.ixsalin.digitalog

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.whytecreations.famuzz.utils.defaultPrefs
import co.whytecreations.famuzz.utils.set

import com.ixsalin.digitalog.database.Hardcode
import com.ixsalin.digitalog.models.CountryModel
import com.ixsalin.digitalog.models.EmployeeModel
import com.ixsalin.digitalog.models.LocationModel
import com.ixsalin.digitalog.repos.AdapterCallback
import com.ixsalin.digitalog.repos.DESELECTED
import com.ixsalin.digitalog.repos.EmployeeAdapter
import com.ixsalin.digitalog.repos.SELECTED
import com.ixsalin.digitalog.utl.CountryFlags
import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_employee_select.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class EmployeeSelectActivity : AppCompatActivity(), AdapterCallback {
    /**
     * 0 means all countries; kept in default preferences under country_id.
     */
    var selectedCountryID = 0
    val titleName="Employee List"
    var isMultiSelect = false
    var employeeList = mutableListOf<EmployeeModel>()
    var employeeListSelected = mutableListOf<EmployeeModel>()
    val countryList = mutableListOf<CountryModel>()
    val locationList = mutableListOf<LocationModel>()
    /**
     * An empty string means all locations; it is text because it is compared with each location
     * id's toString and is sent as is to listEmployee.
     */
    var selectedLocationID = ""
    lateinit var adapter: EmployeeAdapter
    /**
     * Set up only in multi mode, so it may be used only on paths guarded by isMultiSelect.
     */
    lateinit var adapterSelected: EmployeeAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_employee_select)
        findViewById<ImageView>(R.id.buttonSearch).setOnClickListener {
            loadEmployeelist()
        }
        setTitle(titleName)
        // A missing MULTI extra becomes the text "null" here, so multi mode is on only when the
        // caller passes exactly "Y".
        val multiSelect = (intent.getStringExtra("MULTI") as String?).toString()
        isMultiSelect = multiSelect?.let { multiSelect == "Y" }!!
        initRecyler()
    }

    private fun initRecyler() {
        adapter = EmployeeAdapter(this.employeeList, this)
        // reverseLayout is true, so item 0 is drawn at the bottom of the list.
        RecyclerView1.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true)
        RecyclerView1.adapter = adapter
        // The spinners are set up before the multi-select views; addCountrySpinner also makes the
        // first loadLocationSpinner call.
        addCountrySpinner();
        if (isMultiSelect) {
            RecyclerViewSelected.visibility = View.VISIBLE
            adapterSelected = EmployeeAdapter(this.employeeListSelected, this)
            RecyclerViewSelected.layoutManager =
                LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true)
            RecyclerViewSelected.adapter = adapterSelected
            selectedStatusLabel.visibility=View.VISIBLE
        } else {
            ConstraintLayoutMutliselectToolbar.visibility = View.GONE
        }
        // The switch only shows or hides the selected list, and only in multi mode, because in
        // single mode that list has no adapter.
        switch2.setOnCheckedChangeListener { compoundButton, b ->
            if (isMultiSelect)
                findViewById<RecyclerView>(R.id.RecyclerViewSelected).visibility =
                    if (b) View.VISIBLE else View.GONE
        }
        MultiSave.setOnClickListener {
            activityArrayResult()
        }


    }

    private fun activityArrayResult(){
        // A JSON array of the chosen models, each a copy with selected set to true, returned under
        // listJson.
        val json = Gson().toJson(employeeListSelected);
        val returnIntent = Intent()
        returnIntent.putExtra("listJson", json)
        setResult(Activity.RESULT_OK, returnIntent)
        finish()

    }

    private fun addCountrySpinner() {
        var position = 0
        // getInt never returns null, so this holds whenever default preferences exist and restores
        // the last country and location.
        if (defaultPrefs(this)?.getInt("country_id", 0) != null) {
            selectedCountryID = defaultPrefs(this)?.getInt("country_id", 0)!!
            selectedLocationID = defaultPrefs(this)?.getString("location_id", "").toString()
        }
        val currentLocale = this.resources.configuration.locale.country
        countryList.addAll(Hardcode.getCountry())
        val dataAdapterInitiatedBy = ArrayList<String>()
        // Slot 0 is "All Country", so countryList[k] sits at spinner position k+1; if the saved id
        // matches countryList[2], position becomes 3, and with no match the spinner stays on All
        // Country.
        dataAdapterInitiatedBy.add(0, "All Country")

        for (i in countryList) {
            dataAdapterInitiatedBy.add(CountryFlags.getCountryFlagByCountryCode(i.code) + " " + i.name)
            if (i.id == selectedCountryID)
                position = dataAdapterInitiatedBy.size - 1
        }
        val adapterInitiatedBy =
            ArrayAdapter(this, R.layout.auto_complete_item, dataAdapterInitiatedBy);
        println(dataAdapterInitiatedBy)
        findViewById<Spinner>(R.id.Country).adapter = adapterInitiatedBy
        findViewById<Spinner>(R.id.Country).setSelection(position)
        findViewById<Spinner>(R.id.Country).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(p0: AdapterView<*>?) {
                    selectedCountryID = 0
                    defaultPrefs(this@EmployeeSelectActivity)?.set("country_id", selectedCountryID)
                    loadLocationSpinner()
                }

                override fun onItemSelected(
                    p0: AdapterView<*>?,
                    p1: View?,
                    position: Int,
                    p3: Long
                ) {
                    // Undoes the +1 offset; position 0 maps to id 0, meaning all countries. Each
                    // choice is saved at once and the location spinner is rebuilt for the new
                    // country.
                    if ((position - 1) >= 0) {
                        selectedCountryID = countryList[position - 1].id
                        println("Country "+countryList[position - 1].name)
                    } else
                        selectedCountryID = 0

                    defaultPrefs(this@EmployeeSelectActivity)?.set(
                        "country_id",
                        selectedCountryID
                    )
                    loadLocationSpinner()

                }

            }

        findViewById<Spinner>(R.id.Location).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(p0: AdapterView<*>?) {
                    selectedLocationID = ""
                    defaultPrefs(this@EmployeeSelectActivity)?.set(
                        "location_id",
                        selectedLocationID.toString()
                    )
                }

                override fun onItemSelected(
                    p0: AdapterView<*>?,
                    p1: View?,
                    position: Int,
                    p3: Long
                ) {
                    // Same offset as the country spinner; position 0 gives the empty id that
                    // stands for all locations.
                    if ((position - 1) >= 0) {
                        selectedLocationID = locationList[position - 1].id.toString()
                        println("Location "+locationList[position - 1].name)
                    } else
                        selectedLocationID = ""

                    defaultPrefs(this@EmployeeSelectActivity)?.set(
                        "location_id",
                        selectedLocationID.toString()
                    )

                }

            }

        // Builds the location spinner now with the restored country, so the saved location can be
        // preselected.
        loadLocationSpinner();

    }

    /**
     * Refills locationList for selectedCountryID and rebuilds the spinner. The saved location id
     * is matched as text; if the new country has no such location, the selection falls back to All
     * Location at position 0, which the listener saves as an empty id when it fires.
     */
    private fun loadLocationSpinner() {
        locationList.clear()
        locationList.addAll(Hardcode.getLocation(selectedCountryID))
        var position = 0
        val dataAdapterLocation = ArrayList<String>()
        dataAdapterLocation.add(0, "All Location")
        for (i in locationList) {
            dataAdapterLocation.add(i.name)
            if (i.id.toString() == selectedLocationID)
                position = dataAdapterLocation.size - 1

        }
        val adapterLocation = ArrayAdapter(this, R.layout.auto_complete_item, dataAdapterLocation);
        println(dataAdapterLocation)
        findViewById<Spinner>(R.id.Location).adapter = adapterLocation
        findViewById<Spinner>(R.id.Location).setSelection(position)

    }

    /**
     * Searches with the typed vehicle number and the current filters; all countries is sent as "0"
     * and all locations as an empty string. The list stays hidden and the progress bar shows until
     * a callback arrives.
     */
    private fun loadEmployeelist() {
        employeeList.clear()
        StatusLabel.visibility = View.GONE
        Progressbar1.visibility = View.VISIBLE
        val vehicleNumber = editTextVehicleNumber.text.toString()
        RecyclerView1.visibility = View.GONE
        RfClient.create().listEmployee(vehicleNumber, selectedCountryID.toString(), selectedLocationID).enqueue(object :
            Callback<List<EmployeeModel>> {
            override fun onFailure(call: Call<List<EmployeeModel>>, t: Throwable
            ) {
                Progressbar1.visibility = View.GONE
                StatusLabel.visibility = View.VISIBLE
                StatusLabel.text = "Error in connecting server."
                RecyclerView1.visibility = View.GONE
            }

            override fun onResponse(call: Call<List<EmployeeModel>>, response: Response<List<EmployeeModel>>
            ) {
                Progressbar1.visibility = View.GONE
                // A reply without a body is wrapped in an HttpException and handled like a network
                // failure, so the user sees the connection error text.
                val objectsList = response.body() ?: return onFailure(call, HttpException(response))
                // Cleared again so that a reply to an earlier search does not add to this one's.
                employeeList.clear()
                employeeList.addAll(objectsList)
                adapter.notifyDataSetChanged()
                // An empty result keeps the list hidden and shows the no-records text instead.
                if (objectsList.size == 0) {
                    StatusLabel.visibility = View.VISIBLE
                    StatusLabel.text = "No records found"
                } else {
                    // Because the layout is reversed, position 0 is the first result, at the
                    // bottom.
                    RecyclerView1.scrollToPosition(0)
                    RecyclerView1.visibility = View.VISIBLE
                }
            }
        })
    }

    /**
     * Called by EmployeeAdapter. type matters only in multi mode, and position indexes
     * employeeList for a select but employeeListSelected for a deselect.
     */
    override fun onClicked(position: Int, type: Int) {
        val callingact = callingActivity
        if (isMultiSelect) {
            if (type == SELECTED) {
                if (isUnique(position)) {
                    // copy so the selected flag does not touch the search list entry
                    val model = employeeList[position].copy()
                    model.selected = true
                    employeeListSelected.add(model)
                    if (employeeList.size > position) {
                        // Taking the chosen entry out of the results keeps it from being tapped
                        // again in the same search.
                        employeeList.removeAt(position);
                        adapter.notifyDataSetChanged()
                    }

                }
                else{
                    // Reached when a later search returns an employee who is already in the
                    // selected list.
                    Toast.makeText(this,"Already selected",Toast.LENGTH_SHORT).show()
                }
            } else if (type == DESELECTED) {
                // remove from the selected list
                if (employeeListSelected.size > 0 && employeeListSelected.size > position) {
                    employeeListSelected.removeAt(position);
                }

            }
            // Runs after both select and deselect; the title then shows the count, e.g. Employee
            // List(3) after three picks.
            adapterSelected.notifyDataSetChanged()
            //update title
            title = titleName+ "(" + employeeListSelected.size.toString()+")"
        } else {
            // Single mode returns at once: the name as code-name, so code 17 and name X give 17-X,
            // plus the id.
            val name1 = employeeList[position].code+"-"+ employeeList[position].name
            val id1 = employeeList[position].id
            val returnIntent = Intent()
            returnIntent.putExtra("name", name1)
            returnIntent.putExtra("id", id1)
            setResult(Activity.RESULT_OK, returnIntent)
            finish()
        }
    }

    /*
      Unique filter for multiple selection, only one time selection allowed
     */
    private fun isUnique(position: Int): Boolean {
        // Compares by id rather than by object, since selected entries are copies; returns false
        // if any selected entry has the same id.
        var selectedEmployeeModel = employeeList[position]
        var uniqueFlag = true
        for (i in employeeListSelected) {
            if (i.id == selectedEmployeeModel.id)
                uniqueFlag = false
        }
        return uniqueFlag
    }
}
