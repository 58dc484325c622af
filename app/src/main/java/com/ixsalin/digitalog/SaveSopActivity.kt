/*
 * Links a media item, passed in through intent extras, to an employee and saves that link on the
 * server. The user types an employee code, and loadEmployee looks it up through RfClient. On a
 * match, it stores the id in selectedEmployeeId and reveals the employee row and save button.
 * SaveMedia then checks that an id is set and sends the media id, employee id and type to the
 * server, finishing the screen on success. setEmployeeVisibility keeps the hidden state and a
 * cleared employee id in step.
 */
package com.ixsalin.digitalog

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TableRow
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import es.dmoral.toasty.Toasty
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class SaveSopActivity : AppCompatActivity() {

    /**
     * An empty string means no employee is chosen; ValidateSaveMedia relies on this, and
     * setEmployeeVisibility(false) resets it.
     */
    var selectedEmployeeId : String = ""
    var selectedMediaId : String = ""
    var selectedType : String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_save_sop)
        // Hides the employee row and save button until a lookup succeeds, so saving is not offered
        // before an employee is loaded.
        setEmployeeVisibility(false)

        selectedMediaId = intent.getStringExtra("packing_id").toString()
        selectedType = intent.getStringExtra("type").toString()
        val mediaTitle = intent.getStringExtra("title").toString()

        findViewById<TextView>(R.id.editView_video_name).text = mediaTitle

        findViewById<Button>(R.id.loadButton).setOnClickListener {
            loadEmployee()
        }

        findViewById<Button>(R.id.saveButton).setOnClickListener {
            SaveMedia()
        }

    }

    private fun SaveMedia() {

        if(ValidateSaveMedia()){

            // Disabled while the request is in flight so repeated taps do not send duplicate
            // saves; every callback branch turns it back on.
            findViewById<Button>(R.id.saveButton).isEnabled = false

            val call = RfClient.create().SaveEmployeeMedia(selectedMediaId,selectedEmployeeId,selectedType)

            call.enqueue(object : Callback<Status>{

                override fun onFailure(call: Call<Status>, t: Throwable) {

                    Toasty.error(this@SaveSopActivity, "Connecting to server failed. Try again", Toasty.LENGTH_SHORT).show()
                    findViewById<Button>(R.id.saveButton).isEnabled = true
                }

                override fun onResponse(call: Call<Status>, response: Response<Status>) {

                    val status = response.body()
                    // A missing body and a false status both fall to the error branch, which
                    // leaves the screen open for another try.
                    if (status?.status == true){
                        Toasty.success(this@SaveSopActivity, "Saved", Toasty.LENGTH_SHORT).show()
                        findViewById<Button>(R.id.saveButton).isEnabled = true
                        finish()
                    }
                    else{
                        Toasty.error(this@SaveSopActivity, "Error in saving", Toasty.LENGTH_SHORT).show()
                        findViewById<Button>(R.id.saveButton).isEnabled = true
                    }

                }

            })

        }

    }

    private fun ValidateSaveMedia(): Boolean {
        var isValid = true
        var Message = ""

        if (selectedEmployeeId == ""){
            isValid = false
            Message = " Please select and employee"
        }

        if (!isValid){
            Toasty.error(this, Message, Toasty.LENGTH_SHORT).show()
        }

        return isValid

    }

    private fun loadEmployee() {

        val code = findViewById<EditText>(R.id.employee_code).text.toString()

        // Codes of two characters or fewer are rejected without a request; for example "AB" only
        // shows the error toast, while "ABC" is sent.
        if(code.length > 2){
            val call = RfClient.create().LoadEmployee(code)

            call.enqueue(object : Callback<Employee>{

                override fun onFailure(call: Call<Employee>, t: Throwable) {

                    Toasty.error(this@SaveSopActivity, "Connecting to server failed. Try again", Toasty.LENGTH_SHORT).show();
                }

                override fun onResponse(call: Call<Employee>, response: Response<Employee>) {

                    // A null body, such as from a non-success HTTP response, is routed to
                    // onFailure and shows the connection error toast.
                    val employee = response.body() ?: return onFailure(call, HttpException(response));

                    // An empty id in the returned employee means the code matched nothing, so any
                    // earlier selection is cleared too.
                    if (employee != null && employee.id == ""){

                        setEmployeeVisibility(false)
                        Toasty.error(this@SaveSopActivity, "Invalid Employee Code", Toasty.LENGTH_SHORT).show()
                    }
                    else{
                        setEmployeeVisibility(true)
                        findViewById<TextView>(R.id.employee_name).text = employee!!.name
                        selectedEmployeeId = employee.id
                        Toasty.success(this@SaveSopActivity, "Success", Toasty.LENGTH_SHORT).show()
                    }
                }

            })

        }
        else{
            Toasty.error(this, "Please enter a Valid employee code", Toasty.LENGTH_SHORT).show();
        }
    }

    /**
     * Hiding also clears the chosen id and name, so a failed lookup after a successful one cannot
     * leave a stale employee to be saved.
     */
    private fun setEmployeeVisibility(isVisible : Boolean) {

        if (isVisible){
            findViewById<TableRow>(R.id.row_emplee_table).visibility = View.VISIBLE
            findViewById<Button>(R.id.saveButton).visibility = View.VISIBLE
        }
        else{
            findViewById<TableRow>(R.id.row_emplee_table).visibility = View.GONE
            findViewById<Button>(R.id.saveButton).visibility = View.GONE
            selectedEmployeeId = ""
            findViewById<TextView>(R.id.employee_name).text = ""
        }

    }


}
