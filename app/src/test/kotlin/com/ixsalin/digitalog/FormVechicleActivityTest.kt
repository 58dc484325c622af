/*
 * Drives the vehicle trip form under Robolectric against the backend reached through AppHost,
 * which is reset before every test. Each test opens the form with an intent carrying vehicle
 * extras and waits for the asynchronous status and location load. It then works the pickers and
 * the save button, and reads the result from the latest toast and from the backend's stored logs
 * and vehicle status. A vehicle without an open log puts the form in start mode, with the to-date
 * row hidden and the start reading editable. A vehicle with an open log puts it in end mode, where
 * saving closes that trip.
 */
package com.ixsalin.digitalog

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

import com.ixsalin.digitalog.utl.datetime

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FormVechicleActivityTest {

    /**
     * Resets AppHost before each test so that failing routes or saved logs from one test do not
     * carry into the next.
     */
    @Before
    fun setUp() {
        AppHost.reset()
    }

    /**
     * Turns string pairs into extras, so "asset_id" to "1" becomes the extra asset_id = "1", then
     * passes the intent to the overload below.
     */
    private fun open(vararg extras: Pair<String, String>): FormVechicleActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), FormVechicleActivity::class.java)
        extras.forEach { intent.putExtra(it.first, it.second) }
        return open(intent)
    }

    private fun open(intent: Intent): FormVechicleActivity {
        // setup() takes the activity through create, start and resume, so the form has already
        // begun its loads before the wait below.
        val activity = Robolectric.buildActivity(FormVechicleActivity::class.java, intent).setup().get()
        // Status and locations arrive asynchronously, and entries in the to-location spinner are
        // taken as the sign that both have loaded.
        AppHost.waitFor("vehicle status and locations") { AppHost.entries(activity.findViewById(R.id.ToLocationSpinner)).isNotEmpty() }
        AppHost.settle()
        return activity
    }

    private fun save(activity: FormVechicleActivity): String? {
        // Resetting the toast record first means the wait sees only a toast raised by this click.
        // Without it, a toast from an earlier save would end the wait at once and its stale text
        // would be returned.
        ShadowToast.reset()
        activity.findViewById<View>(R.id.saveButton).performClick()
        AppHost.waitFor("save") { ShadowToast.getLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    /**
     * Plays the role of the employee picker: the click must start EmployeeSelectActivity for a
     * result, and the given pairs come back as extras with RESULT_OK.
     */
    private fun pick(activity: FormVechicleActivity, view: Int, vararg extras: Pair<String, String>) {
        activity.findViewById<View>(view).performClick()
        // Taking the request off the shadow's queue means each pick consumes only the launch its
        // own click caused.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(EmployeeSelectActivity::class.java.name, request.intent.component!!.className)
        val result = Intent()
        extras.forEach { result.putExtra(it.first, it.second) }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result)
    }

    /**
     * Checks the start-mode validation in its fixed order of employee, start reading, then start
     * date. Each refusal is checked before the next field is filled in.
     */
    @Test
    fun vehicleWithoutOpenLogStartsATripAfterValidationInOrder() {
        val activity = open("asset_id" to "1", "name" to "Truck", "no" to "DXB-1001", "description" to "3 ton box truck")
        // In start mode the start reading is prefilled with the vehicle's last reading, and the
        // start date with the current time.
        assertEquals("12000", activity.findViewById<EditText>(R.id.odometer_start_reading).text.toString())
        assertEquals(datetime.currentDateTime(), activity.findViewById<TextView>(R.id.editTextStartDate).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.TableRowToDate).visibility)
        assertEquals("DIP Warehouse", activity.findViewById<Spinner>(R.id.FromLocationSpinner).selectedItem)
        assertEquals(listOf("Customer - Dubai Mall", "Customer - Abu Dhabi", "Port Rashid"), AppHost.entries(activity.findViewById(R.id.DeliveryLocationSpinner)))

        assertEquals("Select Employee", save(activity))
        pick(activity, R.id.TextViewEmployeeName, "name" to "E101-Ahmed Khan", "id" to "1")
        pick(activity, R.id.accompanyingStaff, "name" to "E105-Fatima Ali", "id" to "5")
        assertEquals("E101-Ahmed Khan", activity.findViewById<TextView>(R.id.TextViewEmployeeName).text.toString())
        assertEquals("E105-Fatima Ali", activity.findViewById<TextView>(R.id.accompanyingStaff).text.toString())
        // Emptying the prefilled reading here, and the date below, is the only way to reach the
        // later checks.
        activity.findViewById<EditText>(R.id.odometer_start_reading).setText("")
        assertEquals("Enter Start Reading", save(activity))
        activity.findViewById<EditText>(R.id.odometer_start_reading).setText("12050")
        activity.findViewById<TextView>(R.id.editTextStartDate).text = ""
        assertEquals("Enter Start Date", save(activity))

        // the date, then the time dialog
        activity.findViewById<View>(R.id.editTextStartDate).performClick()
        // The date dialog's positive button opens the time dialog, so the latest dialog is a
        // different one between the two casts.
        val date = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months are zero-based, so month 0 appears as month 1 in the text and as 01 in
        // the stored start_date.
        date.updateDate(2027, 0, 5)
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        AppHost.settle(0)
        val time = ShadowDialog.getLatestDialog() as TimePickerDialog
        time.updateTime(14, 7)
        time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick()
        AppHost.settle(0)
        // The shown text uses unpadded 12-hour time, so hour 14 becomes 2 PM and minute 7 stays 7.
        // The stored start_date uses zero-padded 24-hour time.
        assertEquals("5/1/2027 2:7 PM", activity.findViewById<TextView>(R.id.editTextStartDate).text.toString())
        AppHost.select(activity.findViewById(R.id.DeliveryLocationSpinner), "Port Rashid")

        // With the save route failing, the form must report the error and stay open so the same
        // data can be sent again.
        AppHost.backend.failing.add("apivehicle/saveVehicleLog")
        assertEquals("Error on Saving", save(activity))
        assertFalse(activity.isFinishing)
        AppHost.backend.failing.clear()
        assertEquals("Vehicle Log Updated", save(activity))
        assertTrue(activity.isFinishing)
        val log = AppHost.backend.store.logList("1001").last()
        assertEquals(false, log["returned"])
        assertEquals("12050", log["start_reading"])
        assertEquals("2027-01-05 14:07:00", log["start_date"])
        // The picked employee text is split at the dash. The code part is stored for the driver,
        // but only the name part for the accompanying staff.
        assertEquals("E101", log["employee_code"])
        assertEquals("Fatima Ali", log["staff_name"])
        assertEquals("DIP Warehouse", log["from_name"])
        assertEquals("Port Rashid", log["delivery_name"])
    }

    /**
     * Checks the odometer floor on two ways into the form: picking the vehicle again from the
     * form's own card, and using the list screen's add button followed by the asset picker.
     */
    @Test
    fun readingBelowThePickedVehiclesLastReadingIsRefused() {
        // the form's own vehicle card
        val form = open("asset_id" to "1", "name" to "Truck", "no" to "DXB-1001", "description" to "3 ton box truck")
        form.findViewById<View>(R.id.CardViewVehicle).performClick()
        AppHost.pickAsset(form, "DXB-1001", "Vehicles")
        AppHost.settle()
        // a new status load resets the employee, so the employee is picked after the vehicle
        pick(form, R.id.TextViewEmployeeName, "name" to "E101-Ahmed Khan", "id" to "1")
        form.findViewById<EditText>(R.id.odometer_start_reading).setText("11999")
        // 11999 is one below the last reading of 12000, so the save is refused and the form stays
        // open.
        assertEquals("Reading must be greater than 12000", save(form))
        assertFalse(form.isFinishing)

        // the usual way in: Vehicle Log's "+", then the asset picker
        val logs = Robolectric.buildActivity(VehiclelogActivity::class.java).setup().get()
        logs.findViewById<View>(R.id.buttonAdd).performClick()
        AppHost.pickAsset(logs, "DXB-1001", "Vehicles")
        // The intent the list screen started after the asset pick is opened as the form, so the
        // form gets the extras the list built.
        val activity = open(shadowOf(logs).nextStartedActivity)
        assertEquals("DXB-1001", activity.findViewById<TextView>(R.id.TextView_Vehicle_num).text.toString())
        pick(activity, R.id.TextViewEmployeeName, "name" to "E101-Ahmed Khan", "id" to "1")
        activity.findViewById<EditText>(R.id.odometer_start_reading).setText("11999")
        assertEquals("Reading must be greater than 12000", save(activity))
        // The refused save stored nothing. The one log for this vehicle was already there before
        // any save in this test.
        assertEquals(1, AppHost.backend.store.logList("1001").size)
        // A reading equal to the last one passes, so only readings below it are refused.
        activity.findViewById<EditText>(R.id.odometer_start_reading).setText("12000")
        assertEquals("Vehicle Log Updated", save(activity))
        assertEquals("12000", AppHost.backend.store.logList("1001").last()["start_reading"])
    }

    /**
     * If the status load fails, the form shows the error on opening and again on save, and the
     * save route never appears in the recorded routes.
     */
    @Test
    fun withoutTheVehiclesStatusNothingIsSaved() {
        AppHost.backend.failing.add("apivehicle/loadVehicleCurrentStatus")
        val intent = Intent(RuntimeEnvironment.getApplication(), FormVechicleActivity::class.java)
            .putExtra("asset_id", "1").putExtra("name", "Truck").putExtra("no", "DXB-1001").putExtra("description", "3 ton box truck")
        // Built directly rather than through open, so the test waits for the error toast instead
        // of the loaded spinner.
        val activity = Robolectric.buildActivity(FormVechicleActivity::class.java, intent).setup().get()
        AppHost.waitFor("status") { ShadowToast.getLatestToast() != null }
        assertEquals("Error in Loading..", ShadowToast.getTextOfLatestToast())
        pick(activity, R.id.TextViewEmployeeName, "name" to "E101-Ahmed Khan", "id" to "1")
        assertEquals("Error in Loading..", save(activity))
        assertFalse(activity.isFinishing)
        assertFalse(AppHost.backend.routes.contains("apivehicle/saveVehicleLog"))
    }

    @Test
    fun aVehicleWithoutOpenLogPickedAfterOneWithItStartsAFreshTrip() {
        val activity = open("id" to "12", "asset_id" to "2", "name" to "Van", "no" to "DXB-1002", "description" to "Cargo van")
        activity.findViewById<View>(R.id.CardViewVehicle).performClick()
        AppHost.pickAsset(activity, "DXB-1001", "Vehicles")
        // Switching vehicles reloads the status, and the hidden to-date row marks when the form
        // has left end mode.
        AppHost.waitFor("start mode") { activity.findViewById<View>(R.id.TableRowToDate).visibility == View.GONE }
        AppHost.settle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.FromLocationSpinner).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.FromLocationTextView).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.DeliveryLocationSpinner).visibility)
        // The delivery text and staff carried over from the open log are cleared, so none of it
        // goes into the new trip.
        assertEquals("", activity.findViewById<TextView>(R.id.DeliveryLocationTextView).text.toString())
        assertEquals("", activity.findViewById<TextView>(R.id.accompanyingStaff).text.toString())

        pick(activity, R.id.TextViewEmployeeName, "name" to "E101-Ahmed Khan", "id" to "1")
        assertEquals("Vehicle Log Updated", save(activity))
        val log = AppHost.backend.store.logList("1001").last()
        assertEquals(false, log["returned"])
        assertEquals("", log["staff_name"])
        // delivery_name is whatever entry the delivery spinner currently shows.
        assertEquals(activity.findViewById<Spinner>(R.id.DeliveryLocationSpinner).selectedItem, log["delivery_name"])
    }

    @Test
    fun openLogOpensInEndModeAndClosingItMovesTheVehicleOn() {
        val activity = open("id" to "12", "asset_id" to "2", "name" to "Van", "no" to "DXB-1002", "description" to "Cargo van")
        val start = activity.findViewById<EditText>(R.id.odometer_start_reading)
        // In end mode the start reading comes from the open log and cannot be edited. Employee,
        // staff, from and delivery are taken from the log too, shown as plain text.
        assertEquals("54000", start.text.toString())
        assertFalse(start.isEnabled)
        assertEquals("E102-Priya Nair", activity.findViewById<TextView>(R.id.TextViewEmployeeName).text.toString())
        assertEquals("Fatima Ali", activity.findViewById<TextView>(R.id.accompanyingStaff).text.toString())
        assertEquals("JAFZA Warehouse", activity.findViewById<TextView>(R.id.FromLocationTextView).text.toString())
        assertEquals("Customer - Dubai Mall", activity.findViewById<TextView>(R.id.DeliveryLocationTextView).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.TableRowToDate).visibility)
        assertEquals(datetime.currentDateTime(), activity.findViewById<TextView>(R.id.editTextEndDate).text.toString())

        // The end reading is required and must be greater than the open log's start reading, which
        // is 54000 here.
        assertEquals("Enter End Reading", save(activity))
        activity.findViewById<EditText>(R.id.odometer_end_reading).setText("53999")
        assertEquals("Reading must be greater than 54000", save(activity))
        activity.findViewById<EditText>(R.id.odometer_end_reading).setText("54120")
        AppHost.select(activity.findViewById(R.id.ToLocationSpinner), "Al Quoz Yard")
        assertEquals("Vehicle Log Updated", save(activity))

        // single() shows the open log was closed in place, not joined by a second log.
        val log = AppHost.backend.store.logList("1002").single()
        assertEquals(true, log["returned"])
        assertEquals("54120", log["end_reading"])
        assertEquals("Al Quoz Yard", log["to_name"])
        // Closing moves the vehicle on: its status becomes false and its next start reading
        // becomes this end reading of 54120.
        val status = AppHost.backend.store.currentStatus("2")
        assertEquals(false, status["status"])
        assertEquals("54120", (status["data"] as Map<*, *>)["start_reading"])
    }
}
