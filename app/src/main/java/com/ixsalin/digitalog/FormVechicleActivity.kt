/*
 * Drives a vehicle trip-log form that either starts a new trip or closes the open one for a chosen
 * vehicle. The vehicle comes from intent extras or from a picker, and loadVehicleCurrentStatus
 * asks the server for that vehicle's current log. The reply switches the form into END mode when a
 * trip is open and START mode otherwise, and DateTimeSelectionType records that mode. The mode
 * decides which reading and date fields are enabled, which checks isValidate runs, and how the
 * reply pre-fills the form. Location spinners are filled by separate calls, and SaveVehicle posts
 * a VehicleLog and closes the screen only on a true status.
 */
package com.ixsalin.digitalog

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TableRow
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import com.ixsalin.digitalog.models.VehicleLog
import com.ixsalin.digitalog.models.VehicleLogResponse
import com.ixsalin.digitalog.utl.DeliveryLocation
import com.ixsalin.digitalog.utl.VehicleLastLocationModel
import com.ixsalin.digitalog.utl.datetime
import es.dmoral.toasty.Toasty
import java.text.SimpleDateFormat
import java.util.Calendar
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Request codes let onActivityResult tell the three pickers apart; employee and staff both open
 * EmployeeSelectActivity, so only these values separate their results and they must stay distinct.
 */
val ASSET_SELECTION_REQUEST=98
val EMPLOYEE_SELECTION_REQUEST=9878
val STAFF_SELECTION_REQUEST=9889

class FormVechicleActivity : AppCompatActivity() {
    /**
     * An empty string means no vehicle is chosen, and isValidate refuses to save in that case; it
     * is filled from the intent, from the asset picker, and cleared by clearVehicle.
     */
    var VehicleId: String = ""
    /**
     * Holds data.id of the open trip after an END reply and is emptied on a START reply;
     * SaveVehicle passes it in the VehicleLog.
     */
    var SelectedLogId: String = ""
    var SelectedEmployeeName: String = "";
    var SelectedEmployeeID: String = "";
    var SelectedStaffID: String = "";
    var SelectedDeliveryLocationID: String = "";
    var Selected_From_Vehicle_Location_ID: String = "";
    var Selected_To_Vehicle_Location_ID: String = "";
    /**
     * Set true by an END reply and false by a START reply, then sent unchanged in the VehicleLog.
     */
    var Returned: Boolean = true;
    /**
     * Lower bound for the start odometer in START validation; with the default 0, any reading of 0
     * or more passes.
     */
    var last_reading: Int = 0;

    /**
     * Filled once per screen by loadDeliveryLocation and only appended to; spinner position i maps
     * to element i because the names list is built in the same order.
     */
    var deliveryLocationList = mutableListOf<DeliveryLocation>()
    /**
     * Cleared and refilled on every SetLocationStatus reply, and shared by the From and To
     * spinners, whose positions both index into it.
     */
    var vehicle_location_list = mutableListOf<VehicleLastLocationModel>()



    /**
     * START means the vehicle has no open trip and the start fields are edited; END means an open
     * trip is being closed with the end fields.
     */
    enum class DateTimeDialog {
        START,
        END
    }

    /**
     * Unset until a status reply or a date tap assigns it; reading it earlier throws, which is why
     * isValidate tests isInitialized first and setAsUncomplete runs only after the reply sets it.
     * A date tap also reassigns it, which changes the checks the next save runs.
     */
    lateinit var DateTimeSelectionType: DateTimeDialog;

    /**
     * Listeners are wired and delivery locations requested before the form is blanked, then the
     * intent decides whether a vehicle is preselected and its status loaded. With an "id" extra,
     * that id must be positive and the vehicle id is taken from "asset_id"; for example id "12"
     * and asset_id "5" give VehicleId "5".
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_form_vechicle)
        addEvents();
        clearVehicle();
        ClearVehicleLog();
        // Read before any status reply, so it is the bound used if the user saves a START trip.
        last_reading = intent.getIntExtra("last_reading", 0);
        var id = intent.getStringExtra("id");
        if (id != null) {
            // The extra must parse as an Int, and only a value above zero preselects the vehicle
            // and shows the header details from the other extras.
            if (id.toString().toInt() > 0) {
                VehicleId = intent.getStringExtra("asset_id").toString();
                loadVehicleCurrentStatus();
                val tw = this.findViewById(R.id.TextViewBrand) as TextView
                tw.text = intent.getStringExtra("name").toString()
                val tw1 = this.findViewById(R.id.TextView_Vehicle_num) as TextView
                tw1.text = intent.getStringExtra("no").toString()
                val tw2 = this.findViewById(R.id.TextView_Vehicle_description) as TextView
                tw2.text = intent.getStringExtra("description").toString()
                val tw3 = this.findViewById(R.id.LLTextView_Vehicle_num) as LinearLayout
                tw3.visibility = View.VISIBLE
            }
        } else {
            // Without an "id" extra, asset_id itself is parsed and tested; zero or less leaves the
            // blank form for the user to pick a vehicle.
            var id = intent.getStringExtra("asset_id").toString();
            if (id.toInt() > 0) {
                VehicleId = id;
                loadVehicleCurrentStatus();
                val tw = this.findViewById(R.id.TextViewBrand) as TextView
                tw.text = intent.getStringExtra("name").toString()
                val tw1 = this.findViewById(R.id.TextView_Vehicle_num) as TextView
                tw1.text = intent.getStringExtra("no").toString()
                val tw2 = this.findViewById(R.id.TextView_Vehicle_description) as TextView
                tw2.text = intent.getStringExtra("description").toString()
                val tw3 = this.findViewById(R.id.LLTextView_Vehicle_num) as LinearLayout
                tw3.visibility = View.VISIBLE
            }
        }

        title = "Digitalog Trip Details";
    }

    /**
     * Requests the delivery locations and, on success, attaches them to the delivery spinner with
     * a listener that writes the chosen id into SelectedDeliveryLocationID.
     */
    private fun loadDeliveryLocation() {
        RfClient.create().loadDeliveryLocationmaster().enqueue(object : Callback<List<DeliveryLocation>> {
            override fun onResponse(call: Call<List<DeliveryLocation>>, response: Response<List<DeliveryLocation>>) {
                // A reply with no body is routed into onFailure with an HttpException, so a server
                // error and a network failure both end in the same toast.
                val locations: List<DeliveryLocation> = response.body() ?: return onFailure(call, HttpException(response));
                deliveryLocationList.addAll(locations);
                var locationNames = mutableListOf<String>()

                for (location in deliveryLocationList) {
                    locationNames.add(location.name)
                }
                println(locationNames)
                val spinner = findViewById<Spinner>(R.id.DeliveryLocationSpinner)
                var adapter = ArrayAdapter<String>(this@FormVechicleActivity, R.layout.auto_complete_item, locationNames)
                spinner.adapter = adapter
                val spinner1 = findViewById<Spinner>(R.id.DeliveryLocationSpinner)

                spinner1.onItemSelectedListener = object :
                        AdapterView.OnItemSelectedListener {
                    override fun onNothingSelected(parent: AdapterView<*>?) {
                        SelectedDeliveryLocationID = "";
                    }
                    override fun onItemSelected(
                            parent: AdapterView<*>?,
                            view: View?,
                            position: Int,
                            id: Long
                    ) {
                        // The position is used directly as an index into deliveryLocationList,
                        // which holds because the adapter's names were built from that list in
                        // order.
                        if (position >= 0) {
                            SelectedDeliveryLocationID = deliveryLocationList[position].id;
                        } else {
                            SelectedDeliveryLocationID = "";
                        }

                    }
                }


            }

            // On failure the spinner gets no adapter, so SelectedDeliveryLocationID keeps whatever
            // value it already had.
            override fun onFailure(call: Call<List<DeliveryLocation>>, t: Throwable) {
                Toast.makeText(this@FormVechicleActivity, "Error in Loading..", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Runs at the end of every status reply, after Selected_From_Vehicle_Location_ID has been set
     * from it, and preselects that location in the From spinner. For example, ids [3, 7, 9] with a
     * From id of "7" give selectedIndex 1; with no match the first entry is selected.
     */
    private fun SetLocationStatus() {
        RfClient.create().loadVehicleLocation().enqueue(object : Callback<List<VehicleLastLocationModel>> {
            override fun onResponse(call: Call<List<VehicleLastLocationModel>>, response: Response<List<VehicleLastLocationModel>>) {
                // Clearing before the refill keeps repeated status loads from stacking duplicate
                // entries into the shared list.
                vehicle_location_list.clear();
                val locations: List<VehicleLastLocationModel> = response.body() ?: return onFailure(call, HttpException(response));
                vehicle_location_list.addAll(locations);
                var locationNames = mutableListOf<String>()
                var selectedIndex = 0;
                // The loop keeps the last matching index, and selectedIndex stays 0 when no id
                // matches.
                for ((index, location) in vehicle_location_list.withIndex()) {
                    locationNames.add(location.name)
                    if (location.id == Selected_From_Vehicle_Location_ID) {
                        selectedIndex = index;
                    }
                }

                println(locationNames)
                val spinner = findViewById<Spinner>(R.id.FromLocationSpinner)
                var adapter = ArrayAdapter<String>(this@FormVechicleActivity, R.layout.auto_complete_item, locationNames)
                spinner.adapter = adapter

                val spinner1 = findViewById<Spinner>(R.id.FromLocationSpinner)


                // The listener is in place before setSelection, so the selection the spinner
                // reports is written back into Selected_From_Vehicle_Location_ID through
                // onItemSelected.
                spinner1.onItemSelectedListener = object :
                        AdapterView.OnItemSelectedListener {
                    override fun onNothingSelected(parent: AdapterView<*>?) {
                        Selected_From_Vehicle_Location_ID = "";

                    }

                    override fun onItemSelected(
                            parent: AdapterView<*>?,
                            view: View?,
                            position: Int,
                            id: Long
                    ) {
                        if (position >= 0) {
                            Selected_From_Vehicle_Location_ID = vehicle_location_list[position].id;
                        } else {
                            Selected_From_Vehicle_Location_ID = "";
                        }

                    }
                }


                // Selects the location found above; when there was no match, position 0's id
                // becomes the From id once the spinner reports it.
                spinner1.setSelection(selectedIndex)

                // The To spinner reuses locationNames, so its positions map into vehicle_location_list
                // exactly as the From spinner's do.
                val spinnerTo = findViewById<Spinner>(R.id.ToLocationSpinner)
                var toadapter = ArrayAdapter<String>(this@FormVechicleActivity, R.layout.auto_complete_item, locationNames)
                spinnerTo.adapter = toadapter
                val spinnerTo1 = findViewById<Spinner>(R.id.ToLocationSpinner)


                // The To spinner gets no preselection, so whatever position it first reports sets
                // Selected_To_Vehicle_Location_ID.
                spinnerTo1.onItemSelectedListener = object :
                        AdapterView.OnItemSelectedListener {
                    override fun onNothingSelected(parent: AdapterView<*>?) {
                        Selected_To_Vehicle_Location_ID = "";

                    }

                    override fun onItemSelected(
                            parent: AdapterView<*>?,
                            view: View?,
                            position: Int,
                            id: Long
                    ) {
                        if (position >= 0) {
                            Selected_To_Vehicle_Location_ID = vehicle_location_list[position].id;
                        } else {
                            Selected_To_Vehicle_Location_ID = "";
                        }

                    }
                }

            }

            // A failure is silent, so both location spinners keep their previous adapters and
            // selected ids.
            override fun onFailure(call: Call<List<VehicleLastLocationModel>>, t: Throwable) {

            }
        })
    }

    /**
     * Hides the reading card; a status reply or an employee pick makes it visible again.
     */
    private fun ClearVehicleLog() {
        val card = this.findViewById(R.id.CardViewReading) as CardView
        card.visibility = View.GONE;
    }

    /**
     * Resets the vehicle header to placeholder text and empties VehicleId. INVISIBLE, rather than
     * GONE, keeps the number row's space in the layout.
     */
    private fun clearVehicle() {
        VehicleId = "";
        val tw = this.findViewById(R.id.TextViewBrand) as TextView
        tw.text = "(select vehicle)";
        val tw1 = this.findViewById(R.id.TextView_Vehicle_num) as TextView
        tw1.text = "    ";
        val tw2 = this.findViewById(R.id.TextView_Vehicle_description) as TextView
        tw2.text = "      ";
        val tw3 = this.findViewById(R.id.LLTextView_Vehicle_num) as LinearLayout
        tw3.visibility = View.INVISIBLE
    }

    private fun addbuttonSearchEvent() {
    }

    private fun checkForEdit() {
    }

    /**
     * loadDeliveryLocation is started from here, so it runs once per onCreate and
     * deliveryLocationList is filled only once.
     */
    private fun addEvents() {
        addbuttonSearchEvent()
        addEmployeeSelectionEvent();
        val _saveButton = findViewById(R.id.saveButton) as Button;
        _saveButton.setOnClickListener {
            SaveVehicle();
        }
        val dateFrom = findViewById<TextView>(R.id.editTextStartDate);
        dateFrom.setOnClickListener {
            showDateTime(DateTimeDialog.START);
        }
        val dateTo = findViewById<TextView>(R.id.editTextEndDate);
        dateTo.setOnClickListener {
            showDateTime(DateTimeDialog.END);
        }

        loadDeliveryLocation();
    }

    /**
     * The type is stored before any dialog opens because the time callback reads it to choose the
     * field to fill. The start picker opens only while the start field is enabled, which
     * setAsUncomplete turns off in END mode.
     */
    private fun showDateTime(DateType: DateTimeDialog) {
        DateTimeSelectionType = DateType;
        if (DateType == DateTimeDialog.START) {
            val startDateView = findViewById<TextView>(R.id.editTextStartDate);
            if (startDateView.isEnabled()) {
                showDateTimeDialog();
            }
        } else if (DateType == DateTimeDialog.END) {
            showDateTimeDialog();
        }
    }

    /**
     * Seeds the pickers from the target field's current text in the "dd/MM/yyyy h:mm a" format, or
     * from the current time when the field is empty. Text in any other format makes parse throw.
     */
    private fun showDateTimeDialog() {


        val calendar = Calendar.getInstance()
        if (DateTimeSelectionType == DateTimeDialog.END) {
            val endDateView = findViewById<TextView>(R.id.editTextEndDate);
            if (endDateView.length() > 0) {
                var simpleDate = SimpleDateFormat("dd/MM/yyyy h:mm a")
                calendar.time = simpleDate.parse(findViewById<TextView>(R.id.editTextEndDate).text.toString());
            }
        } else {
            val startDateView = findViewById<TextView>(R.id.editTextStartDate);
            if (startDateView.length() > 0) {
                var simpleDate = SimpleDateFormat("dd/MM/yyyy h:mm a")
                calendar.time = simpleDate.parse(findViewById<TextView>(R.id.editTextStartDate).text.toString());
            }
        }

        // The time dialog opens from inside the date callback, so both parts are captured before
        // the field is written. monthOfYear is 0-based, hence the +1. Minutes are not zero-padded,
        // so hour 14 and minute 7 give "2:7 PM", which GetMySqlDate later reads back as 14:07.
        DatePickerDialog(
                this,
                DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->


                    TimePickerDialog(this, TimePickerDialog.OnTimeSetListener { view, hourOfDay, minute ->
                        var dateTime: String = "" + dayOfMonth + "/" + (monthOfYear + 1) + "/" + year + " " + (hourOfDay % 12) + ":" + minute + " " + (if (hourOfDay > 11) "PM" else "AM");
                        // Writes into whichever field DateTimeSelectionType names at the moment
                        // the time is set.
                        if (DateTimeSelectionType == DateTimeDialog.START) {
                            findViewById<TextView>(R.id.editTextStartDate).text = dateTime;
                        } else {
                            findViewById<TextView>(R.id.editTextEndDate).text = dateTime;
                        }

                    }, calendar[Calendar.HOUR_OF_DAY], calendar[Calendar.MINUTE], true).show()


                },
                calendar[Calendar.YEAR],
                calendar[Calendar.MONTH],
                calendar[Calendar.DAY_OF_MONTH]
        ).show()
    }


    /**
     * Validates the form, shows progress, builds the VehicleLog and posts it. Both callbacks
     * re-enable the save button and hide the progress bar, so the form is always usable again
     * after a reply.
     */
    private fun SaveVehicle() {
        if (!isValidate()) {
            return;
        }
        val loadingProgressBar = findViewById<ProgressBar>(R.id.loading)
        loadingProgressBar.visibility = View.VISIBLE;

        // The arguments are positional. The two dates go through GetMySqlDate, so an unparseable
        // date is sent as an empty string. The literal empty strings and false fill slots this
        // form leaves empty.
        var data = VehicleLog(
                VehicleId,
                SelectedEmployeeID,
                "",
                "",
                GetMySqlDate(findViewById<TextView>(R.id.editTextEndDate).text.toString()),
                findViewById<EditText>(R.id.odometer_end_reading).text.toString(),
                SelectedLogId,
                Returned,
                GetMySqlDate(findViewById<TextView>(R.id.editTextStartDate).text.toString()),
                findViewById<EditText>(R.id.odometer_start_reading).text.toString(),
                "",
                "",
                "",
                "",
                false,
                SelectedStaffID,
                "",
                Selected_From_Vehicle_Location_ID,
                "",
                Selected_To_Vehicle_Location_ID,
                "",
                "",
                SelectedDeliveryLocationID
        );
        val _saveButton = findViewById(R.id.saveButton) as Button;
        // Disabled until a reply arrives, so a second tap cannot post the same log twice.
        _saveButton.isEnabled = false;
        RfClient.create().saveVehicleLog(data).enqueue(object : Callback<Status> {
            override fun onFailure(call: Call<Status>, t: Throwable) {
                val _saveButton = findViewById(R.id.saveButton) as Button;
                _saveButton.isEnabled = true
                findViewById<ProgressBar>(R.id.loading).visibility = View.GONE;
                Toasty.error(this@FormVechicleActivity, "Error on Saving", Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<Status>, response: Response<Status>) {
                val _saveButton = findViewById(R.id.saveButton) as Button;
                _saveButton.isEnabled = true

                findViewById<ProgressBar>(R.id.loading).visibility = View.GONE;
                // A non-2xx reply has no body, so status is null and the error toast is shown.
                val status: Status? = response.body();
                if (status?.status == true) {
                    Toasty.success(this@FormVechicleActivity, "Vehicle Log Updated", Toast.LENGTH_SHORT).show()
                    // The screen closes only on success. On a false status or an error reply the
                    // form stays filled so it can be resubmitted.
                    finish();
                } else {
                    Toasty.error(this@FormVechicleActivity, "Error on Saving", Toast.LENGTH_SHORT).show()
                }
            }

        })


    }

    /**
     * Resets the vehicle, log, employee and Returned state along with their views. It leaves
     * staff, delivery, location ids and DateTimeSelectionType as they are.
     */
    private fun NewLog() {
        VehicleId = "";
        SelectedLogId = "";
        SelectedEmployeeName = "";
        SelectedEmployeeID = "";
        Returned = true;
        clearVehicle();
        ClearVehicleLog();
        ClearEMployee();
    }

    /**
     * Empties the employee selection and restores the placeholder text from
     * R.string.select_employee.
     */
    private fun ClearEMployee() {

        SelectedEmployeeName = ""
        SelectedEmployeeID = "";
        this.findViewById<TextView>(R.id.TextViewEmployeeName).setText(R.string.select_employee)
    }

    /**
     * Runs the checks in order and uses the status flag so only the first failure shows a toast.
     * The odometer comparisons return early instead. In START mode, a last_reading of 1200 rejects
     * a start of "1150" and accepts "1200". In END mode, a start of "1200" rejects an end of
     * "1180".
     */
    private fun isValidate(): Boolean {
        var status = true;
        if (VehicleId.length == 0) {
            Toasty.error(this, "Select Vehicle", Toast.LENGTH_SHORT).show()
            status = false;
        }

        if (status && SelectedEmployeeID.length == 0) {
            Toasty.error(this, "Select Employee", Toast.LENGTH_SHORT).show()
            status = false;
        }

        // DateTimeSelectionType is lateinit and set either by loadVehicleCurrentStatus or by
        // tapping a date field; until then the form cannot tell a start from an end, so nothing
        // is saved. START checks only the start fields and END checks only the end fields.
        if (status && !this::DateTimeSelectionType.isInitialized) {
            Toast.makeText(this, "Error in Loading..", Toast.LENGTH_SHORT).show()
            return false;
        }
        // Only one branch runs, so in START mode the end fields are never checked, and in END mode
        // the start reading is used only for the comparison, since the reply pre-filled it.
        if (DateTimeSelectionType == DateTimeDialog.START) {


            if (status && findViewById<EditText>(R.id.odometer_start_reading).text.toString().length == 0) {
                Toasty.error(this, "Enter Start Reading", Toast.LENGTH_SHORT).show()
                status = false;
            }

            if (status && findViewById<TextView>(R.id.editTextStartDate).text.toString().length == 0) {
                Toasty.error(this, "Enter Start Date", Toast.LENGTH_SHORT).show()
                status = false;
            }
            if (status) {
                val i = findViewById<EditText>(R.id.odometer_start_reading).text.toString().toInt()
                if (last_reading > i) {
                    Toasty.error(this, "Reading must be greater than " + last_reading, Toast.LENGTH_SHORT).show()
                    return false;
                }
            }
        } else if (DateTimeSelectionType == DateTimeDialog.END) {
            if (status && findViewById<EditText>(R.id.odometer_end_reading).text.toString().length == 0) {
                Toasty.error(this, "Enter End Reading", Toast.LENGTH_SHORT).show()
                status = false;
            }
            if (status && findViewById<TextView>(R.id.editTextEndDate).text.toString().length == 0) {
                Toasty.error(this, "Enter END Date", Toast.LENGTH_SHORT).show()
                status = false;
            }
            if (status) {
                val i = findViewById<EditText>(R.id.odometer_start_reading).text.toString().toInt()
                val i2 = findViewById<EditText>(R.id.odometer_end_reading).text.toString().toInt();
                if (i > i2) {
                    Toasty.error(this, "Reading must be greater than " + i, Toast.LENGTH_SHORT).show()
                    return false;
                }
            }
        }


        return status;
    }

    /**
     * Each tap opens a picker with its own request code, and the result comes back through
     * onActivityResult.
     */
    private fun addEmployeeSelectionEvent() {
        this.findViewById<TextView>(R.id.TextViewEmployeeName).setOnClickListener {
            val Intent = Intent(this, EmployeeSelectActivity::class.java)
            this.startActivityForResult(Intent, EMPLOYEE_SELECTION_REQUEST)
        }

        this.findViewById<CardView>(R.id.CardViewVehicle).setOnClickListener {
            val Intent = Intent(this, AssetSelectActivity::class.java)
            this.startActivityForResult(Intent, ASSET_SELECTION_REQUEST)
        }

        this.findViewById<TextView>(R.id.accompanyingStaff).setOnClickListener {
            val Intent = Intent(this, EmployeeSelectActivity::class.java)
            this.startActivityForResult(Intent, STAFF_SELECTION_REQUEST)
        }
    }

    /**
     * An employee pick shows the reading card and stores the name and id. An asset pick replaces
     * the header and last_reading and then reloads the status. Because a START reply empties
     * SelectedEmployeeID, the employee must be picked after the vehicle's status has loaded.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == EMPLOYEE_SELECTION_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                val card = this.findViewById(R.id.CardViewReading) as CardView
                card.visibility = View.VISIBLE;
                // Under RESULT_OK the picker is expected to return data; the !! makes a missing
                // Intent throw here.
                SelectedEmployeeName = data!!.getStringExtra("name").toString();
                SelectedEmployeeID = data.getStringExtra("id").toString();
                val _name = findViewById<TextView>(R.id.TextViewEmployeeName)
                _name.setText(SelectedEmployeeName);
            }
        } else if (requestCode == ASSET_SELECTION_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                VehicleId = data!!.getStringExtra("id").toString();
                if (VehicleId.length > 0) {
                    val card = this.findViewById(R.id.CardViewVehicle) as CardView
                    card.visibility = View.VISIBLE;
                    val card2 = this.findViewById(R.id.TextView_Vehicle_num) as TextView
                    card2.visibility = View.VISIBLE;
                    val card3 = this.findViewById(R.id.LLTextView_Vehicle_num) as LinearLayout
                    card3.visibility = View.VISIBLE;

                    val tw = this.findViewById(R.id.TextViewBrand) as TextView
                    tw.text = data!!.getStringExtra("name").toString()
                    val tw1 = this.findViewById(R.id.TextView_Vehicle_num) as TextView
                    tw1.text = data!!.getStringExtra("Vehicle_num").toString()

                    // Reset before reading the extra, so a vehicle returned without a positive
                    // "last_reading" does not inherit the previous vehicle's bound.
                    last_reading = 0;
                    val reading = data!!.getIntExtra("last_reading",0)
                    if(reading>0){
                        last_reading = reading;
                    }


                    val tw2 = this.findViewById(R.id.TextView_Vehicle_description) as TextView
                    tw2.text = data!!.getStringExtra("description").toString()
                    // The status load follows the header update, so the mode, the pre-filled
                    // fields and the location spinners all reflect the vehicle just chosen.
                    loadVehicleCurrentStatus();
                }

            }
        } else if (requestCode == STAFF_SELECTION_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                val staffView = findViewById<TextView>(R.id.accompanyingStaff)
                staffView.setText(data!!.getStringExtra("name").toString());
                SelectedStaffID = data!!.getStringExtra("id").toString();
            }
        }
    }

    /**
     * Fetches the vehicle's current log and sets the mode from result.status: true means an open
     * trip (END) and false means a new one (START). setAsUncomplete and SetLocationStatus then run
     * in that order, because both depend on the mode and the From id this reply has just set.
     */
    private fun loadVehicleCurrentStatus() {
        val loadingProgressBar = findViewById<ProgressBar>(R.id.loading)
        loadingProgressBar.visibility = View.VISIBLE;

        RfClient.create().loadVehicleCurrentStatus(VehicleId).enqueue(object : Callback<VehicleLogResponse> {
            override fun onFailure(call: Call<VehicleLogResponse>, t: Throwable) {
                ClearVehicleLog();
                findViewById<ProgressBar>(R.id.loading).visibility = View.GONE
                Toast.makeText(this@FormVechicleActivity, "Error in Loading..", Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<VehicleLogResponse>, response: Response<VehicleLogResponse>) {
                // An empty body goes through onFailure, which hides the reading card and the
                // progress bar before showing the error toast.
                var result = response.body() ?: return onFailure(call, HttpException(response));
                val card = this@FormVechicleActivity.findViewById<CardView>(R.id.CardViewReading)
                card.visibility = View.VISIBLE;
                val data = result.data;
                // An open trip copies its ids and names from the server, pre-fills the end date
                // with the current time, and replaces the From and Delivery spinners with
                // read-only text. In this mode those values cannot be changed.
                if (result.status) {
                    DateTimeSelectionType = DateTimeDialog.END;
                    findViewById<EditText>(R.id.odometer_start_reading).setText(data.start_reading);
                    findViewById<TextView>(R.id.editTextStartDate).text = data.start_date;
                    SelectedEmployeeID = data.empl_id;
                    SelectedLogId = data.id;
                    SelectedStaffID = data.staff_id;
                    SelectedDeliveryLocationID = data.delivery_id;
                    Selected_From_Vehicle_Location_ID = data.from_id;
                    Returned = true;
                    findViewById<TextView>(R.id.TextViewEmployeeName).text = data.employee_code + "-" + data.employee_name
                    findViewById<TextView>(R.id.accompanyingStaff).text = data.staff_name;

                    findViewById<TextView>(R.id.editTextEndDate).text = datetime.currentDateTime();
                    val aspinner = findViewById<Spinner>(R.id.FromLocationSpinner)
                    aspinner.visibility = View.GONE;

                    val fromLocationTextView = findViewById<TextView>(R.id.FromLocationTextView)
                    fromLocationTextView.text = data.from_name;
                    findViewById<TextView>(R.id.FromLocationTextView).visibility = View.VISIBLE;
                    val deliveryLocationTextView = findViewById<TextView>(R.id.DeliveryLocationTextView)
                    deliveryLocationTextView.text = data.delivery_name;

                    val _DeliveryLocationSpinner = findViewById<Spinner>(R.id.DeliveryLocationSpinner)
                    _DeliveryLocationSpinner.visibility = View.GONE;
                } else {
                    // With no open trip, the employee and log are cleared and the start date is
                    // pre-filled with the current time. The start reading is then taken from the
                    // reply's data.start_reading.
                    DateTimeSelectionType = DateTimeDialog.START;
                    SelectedEmployeeID = ""
                    SelectedLogId = ""
                    Returned = false;
                    this@FormVechicleActivity.findViewById<TextView>(R.id.TextViewEmployeeName).setText(R.string.select_employee);
                    findViewById<EditText>(R.id.odometer_start_reading).setText("");
                    findViewById<TextView>(R.id.editTextStartDate).text = datetime.currentDateTime();

                    findViewById<EditText>(R.id.odometer_start_reading).setText(data.start_reading);
                    var selected = 0;
                    for ((index, location) in vehicle_location_list.withIndex()) {
                        if (location.id == data.from_id) {
                            selected = index;
                        }
                    }
                    (findViewById<Spinner>(R.id.DeliveryLocationSpinner)).setSelection(0);
                    Selected_From_Vehicle_Location_ID = data.from_id;
                    // An earlier END load of another vehicle hid the spinners and set its staff
                    // and delivery: the spinners come back, and neither is carried over.
                    findViewById<Spinner>(R.id.FromLocationSpinner).visibility = View.VISIBLE;
                    findViewById<TextView>(R.id.FromLocationTextView).visibility = View.GONE;
                    findViewById<Spinner>(R.id.DeliveryLocationSpinner).visibility = View.VISIBLE;
                    findViewById<TextView>(R.id.DeliveryLocationTextView).text = "";
                    SelectedStaffID = "";
                    findViewById<TextView>(R.id.accompanyingStaff).text = "";
                    // Matches the delivery spinner being reset to position 0 above. It stays empty
                    // when the delivery list has not loaded yet.
                    SelectedDeliveryLocationID = deliveryLocationList.getOrNull(0)?.id ?: "";
                }

                findViewById<ProgressBar>(R.id.loading).visibility = View.GONE
                setAsUncomplete();
                SetLocationStatus();
            }

        })
    }

    /**
     * END locks the start fields and shows the end fields; START does the reverse. The end inputs
     * use INVISIBLE to keep their space, while the to-location and to-date rows use GONE and
     * collapse.
     */
    private fun setAsUncomplete() {
        if (DateTimeSelectionType == DateTimeDialog.END) {

            findViewById<EditText>(R.id.odometer_start_reading).isEnabled = false;
            findViewById<TextView>(R.id.editTextStartDate).isEnabled = false;

            findViewById<EditText>(R.id.odometer_end_reading).isEnabled = true;
            findViewById<TextView>(R.id.editTextEndDate).isEnabled = true;


            findViewById<EditText>(R.id.odometer_end_reading).visibility = View.VISIBLE;
            findViewById<TextView>(R.id.editTextEndDate).visibility = View.VISIBLE;
            findViewById<TextView>(R.id.LabelDateTo).visibility = View.VISIBLE;
            findViewById<TableRow>(R.id.TableRowToLocation).visibility = View.VISIBLE;
            findViewById<TableRow>(R.id.TableRowToDate).visibility = View.VISIBLE;
        } else {
            findViewById<EditText>(R.id.odometer_start_reading).isEnabled = true;
            findViewById<TextView>(R.id.editTextStartDate).isEnabled = true;

            findViewById<EditText>(R.id.odometer_end_reading).isEnabled = false;
            findViewById<TextView>(R.id.editTextEndDate).isEnabled = false;


            findViewById<EditText>(R.id.odometer_end_reading).visibility = View.INVISIBLE;
            findViewById<TextView>(R.id.editTextEndDate).visibility = View.INVISIBLE;
            findViewById<TextView>(R.id.LabelDateTo).visibility = View.INVISIBLE;
            findViewById<TableRow>(R.id.TableRowToLocation).visibility = View.GONE;
            findViewById<TableRow>(R.id.TableRowToDate).visibility = View.GONE;
        }
    }

    /**
     * Reformats the picker's text for the server. For example, "2:7 PM" is read as 14:07 and
     * written as "14:07:00" in the yyyy-MM-dd HH:mm:ss pattern. Both formats use the default
     * locale for the AM/PM marker.
     */
    private fun GetMySqlDate(date: String): String {
        // input in the form dd/MM/yyyy h:mm a
        try {
            var simpleDate = SimpleDateFormat("dd/MM/yyyy h:mm a")
            var d = simpleDate.parse(date);
            var simpleDate2 = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            return (simpleDate2.format(d))

        } catch (ex: Exception) {
            // Any parse failure returns an empty string rather than throwing, so SaveVehicle still
            // posts the log with that date left blank.
            return ("");

        }
    }

}
