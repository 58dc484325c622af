/*
 * A screen for recording an expense against a vehicle and an employee. Opened with a positive
 * log_id extra, it fills both from the intent extras and lists today's expenses for that vehicle;
 * opened without one, it starts with nothing selected. The employee label and vehicle card open
 * picker screens, and onActivityResult writes the picks back into the same fields. The save button
 * builds an Expense from those fields plus notes, amount and the stored user_id, then posts it.
 * VehicleId and SelectedEmployeeID are the state shared by setup, the pickers and save.
 */
package com.ixsalin.digitalog

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.whytecreations.famuzz.utils.defaultPrefs

import com.ixsalin.digitalog.models.AssetExpense
import com.ixsalin.digitalog.models.Expense
import com.ixsalin.digitalog.repos.AssetExpenseAdapter

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class AddExpenseActivity : AppCompatActivity() {

    /**
     * Selection state read by the save handler. Values come from intent extras via toString(), so
     * a missing extra becomes the text "null" rather than an empty string.
     */
    var VehicleId = ""
    var SelectedLogId = ""
    var SelectedEmployeeName = ""
    var SelectedEmployeeID = ""

    /**
     * Backing list for the RecyclerView adapter; its contents are replaced on each load.
     */
    var list = mutableListOf<AssetExpense>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_expense)


        // Three cases: no log_id resets the form; "5" passes the > 0 check and prefills; "0" or a
        // negative value does neither, so the fields stay empty and the layout keeps its defaults.
        val log_id = intent.getStringExtra("log_id")
        if (log_id != null) {
            if (log_id.toInt() > 0) {
                VehicleId = intent.getStringExtra("asset_id").toString()
                findViewById<TextView>(R.id.TextViewBrand).text = intent.getStringExtra("name").toString()
                findViewById<TextView>(R.id.TextView_Vehicle_num).text = intent.getStringExtra("no").toString()
                findViewById<TextView>(R.id.TextView_Vehicle_description).text = intent.getStringExtra("description").toString()

                SelectedEmployeeName = intent.getStringExtra("emp").toString()
                SelectedEmployeeID = intent.getStringExtra("emp_id").toString()
                findViewById<TextView>(R.id.TextViewEmployeeName).text = SelectedEmployeeName

                findViewById<LinearLayout>(R.id.LLTextView_Vehicle_num).visibility = View.VISIBLE

                // Runs only after VehicleId is set, because the request is keyed by that id.
                getTodayExpense(VehicleId)
            }
        } else {
            NewExpense()
        }


        addEvents()

        title = "Add Expense"
    }

    /**
     * Fetches the given vehicle's expenses asynchronously. The callback rebuilds the adapter and
     * layout manager each time rather than notifying an existing adapter.
     */
    private fun getTodayExpense(vehicleId: String) {
        RfClient.create()
            .loadTodayExpense(vehicleId)
            .enqueue(object : Callback<List<AssetExpense>> {
                override fun onResponse(
                    call: Call<List<AssetExpense>>,
                    response: Response<List<AssetExpense>>
                ) {
                    // A response with no body, such as an error status, goes through the same
                    // failure path and shows the toast.
                    val apiData = response.body() ?: return onFailure(call, HttpException(response))

                    // Clearing first makes a repeat load replace the rows instead of appending
                    // duplicates.
                    list.clear()
                    list.addAll(apiData)

                    val adapter = AssetExpenseAdapter(list)
                    findViewById<RecyclerView>(R.id.RecyclerView1).layoutManager =
                        LinearLayoutManager(
                            this@AddExpenseActivity,
                            LinearLayoutManager.VERTICAL,
                            false
                        )
                    findViewById<RecyclerView>(R.id.RecyclerView1).adapter = adapter
                }

                override fun onFailure(call: Call<List<AssetExpense>>, t: Throwable) {
                    Toast.makeText(this@AddExpenseActivity, "Error in loading", Toast.LENGTH_LONG).show()
                }
            })
    }

    /**
     * Registers click handlers. Call it after onCreate has set up the selection state, since the
     * picker check reads SelectedLogId.
     */
    private fun addEvents() {
        // The employee and vehicle pickers are attached only while SelectedLogId is empty;
        // otherwise the selection cannot be changed by tapping.
        if (SelectedLogId.length == 0) {
            findViewById<TextView>(R.id.TextViewEmployeeName).setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent =
                        Intent(this@AddExpenseActivity, EmployeeSelectActivity::class.java)
                    startActivityForResult(intent, EMPLOYEE_SELECTION_REQUEST)
                }
            })
            findViewById<CardView>(R.id.CardViewVehicle).setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent = Intent(this@AddExpenseActivity, AssetSelectActivity::class.java)
                    startActivityForResult(intent, ASSET_SELECTION_REQUEST)
                }
            })
        }

        findViewById<Button>(R.id.saveButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val notes = findViewById<EditText>(R.id.notes).text.toString()
                val expense = findViewById<EditText>(R.id.amount).text.toString()


                // Falls back to "0" when no user_id is stored; toString() turns a null result into
                // "null".
                val user_id = defaultPrefs(this@AddExpenseActivity).getString("user_id", "0")

                // Disabling the button until a callback runs stops a second tap from posting the
                // same expense twice.
                findViewById<Button>(R.id.saveButton).isEnabled = false
                findViewById<ProgressBar>(R.id.ProgressBar1).visibility = View.VISIBLE

                // The amount is sent as the raw text of the field, with no numeric parsing here.
                val expenseItem =

                    Expense(
                        0,
                        SelectedEmployeeID,
                        "",
                        VehicleId,
                        "",
                        notes,
                        expense,
                        user_id.toString()
                    )
                RfClient.create().saveExpense(expenseItem).enqueue(object : Callback<Status> {
                    // A network failure only restores the button and spinner, with no message, so
                    // the user can simply retry.
                    override fun onFailure(call: Call<Status>, t: Throwable) {
                        findViewById<Button>(R.id.saveButton).isEnabled = true
                        findViewById<ProgressBar>(R.id.ProgressBar1).visibility = View.GONE
                    }

                    override fun onResponse(call: Call<Status>, response: Response<Status>) {
                        findViewById<Button>(R.id.saveButton).isEnabled = true
                        findViewById<ProgressBar>(R.id.ProgressBar1).visibility = View.GONE
                        val status = response.body()
                        // A null body or a false status both show the error toast and keep the
                        // screen open; only an explicit true closes it.
                        if (status?.status == true) {

                            finish()
                        } else {
                            Toast.makeText(
                                this@AddExpenseActivity,
                                "Error in saving",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                })
            }
        })
    }


    /**
     * Resets the form to "nothing selected" for the no-log_id entry path.
     */
    private fun NewExpense() {

        VehicleId = ""
        SelectedLogId = ""
        SelectedEmployeeName = ""
        SelectedEmployeeID = ""
        clearVehicle()
        ClearEMployee()
    }

    private fun clearVehicle() {
        VehicleId = ""
        findViewById<TextView>(R.id.TextViewBrand).text = "(select vehicle)"
        findViewById<TextView>(R.id.TextView_Vehicle_num).text = "    "
        findViewById<TextView>(R.id.TextView_Vehicle_description).text = "      "
        // INVISIBLE rather than GONE keeps the row's space in the layout while it is empty.
        findViewById<LinearLayout>(R.id.LLTextView_Vehicle_num).visibility = View.INVISIBLE

    }

    /**
     * Clears the employee selection and restores the placeholder label from resources.
     */
    private fun ClearEMployee() {
        SelectedEmployeeName = ""
        SelectedEmployeeID = ""
        findViewById<TextView>(R.id.TextViewEmployeeName).setText(R.string.select_employee)

    }

    /**
     * Handles results from both pickers. A cancelled pick (resultCode not RESULT_OK) leaves the
     * current selection unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == EMPLOYEE_SELECTION_REQUEST) {
            if (resultCode == RESULT_OK) {
                // A successful result is expected to carry an intent; without one this throws.
                if (data == null) throw NullPointerException()
                SelectedEmployeeName = data.getStringExtra("name").toString()
                SelectedEmployeeID = data.getStringExtra("id").toString()

                findViewById<TextView>(R.id.TextViewEmployeeName).text = SelectedEmployeeName

            }
        } else if (requestCode == ASSET_SELECTION_REQUEST) {
            if (resultCode == RESULT_OK) {
                if (data == null) throw NullPointerException()

                // VehicleId is overwritten before the check, so an empty id clears the stored
                // vehicle but leaves the previous vehicle's text on screen.
                VehicleId = data.getStringExtra("id").toString()
                if (VehicleId.length > 0) {
                    findViewById<TextView>(R.id.TextView_Vehicle_num).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.LLTextView_Vehicle_num).visibility =
                        View.VISIBLE

                    findViewById<TextView>(R.id.TextViewBrand).text =
                        data.getStringExtra("name").toString()
                    findViewById<TextView>(R.id.TextView_Vehicle_num).text =
                        data.getStringExtra("Vehicle_num").toString()
                    findViewById<TextView>(R.id.TextView_Vehicle_description).text =
                        data.getStringExtra("description").toString()
                }
            }
        }
    }
}
