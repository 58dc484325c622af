/*
 * Shows a vehicle's log entries from the server in a list, and opens forms for adding or editing
 * an entry, plus a checklist. loadLogList reads the vehicle number field and clears the shared
 * list. It then queries the server asynchronously and refills the list on response, switching
 * between the progress bar and the status label. It runs on create, on every resume and on Search,
 * so coming back from any launched screen reloads the data. Add goes through an asset picker, and
 * onActivityResult turns its result into a new-entry form.
 */
package com.ixsalin.digitalog

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixsalin.digitalog.models.VehicleLog
import com.ixsalin.digitalog.repos.AdapterCallback
import com.ixsalin.digitalog.repos.LogAdapter
import com.ixsalin.digitalog.repos.LOG_ADAPTER_EDIT
import com.ixsalin.digitalog.repos.REQUEST_CODE_ADD_CHECKLIST

import kotlinx.android.synthetic.main.activity_vehiclelog.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class VehiclelogActivity : AppCompatActivity(), AdapterCallback {

    /**
     * Handed to the adapter at construction. After that it is only cleared and refilled in place,
     * and onClicked indexes it by adapter position.
     */
    var list: MutableList<VehicleLog> = ArrayList()
    var adapter: LogAdapter = LogAdapter(list, this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vehiclelog)
        addEvent()
        loadLogList()
        title =  "Vehicle Log List";
    }

    private fun loadLogList() {
        val vehicleNumber :String = editTextVehicleNumber.text.toString()

        // Emptying the rows before the request keeps stale entries from a previous search off
        // screen while loading or after a failure.
        list.clear()
        adapter.notifyDataSetChanged()
        StatusLabel.visibility = View.GONE
        Progressbar1.visibility = View.VISIBLE

        val jsonObjectCall = RfClient.create().loadVehiclelog(vehicleNumber)
        jsonObjectCall.enqueue(object : Callback<List<VehicleLog>> {
            override fun onFailure(call: Call<List<VehicleLog>>, t: Throwable) {
                Progressbar1.visibility = View.GONE
                StatusLabel.visibility = View.VISIBLE
                StatusLabel.text = "Error in connecting server."
            }

            override fun onResponse(call: Call<List<VehicleLog>>, response: Response<List<VehicleLog>>) {
                // A response with no body, such as an error status, is sent to onFailure, so the
                // user sees the same connection message there.
                val result = response.body() ?: return onFailure(call, HttpException(response))
                Progressbar1.visibility = View.GONE

                list.clear()
                list.addAll(result)

                // An empty result leaves the list empty and shows the message instead. A non-empty
                // one keeps the label hidden from the reset before the request.
                if (result.size == 0) {
                    StatusLabel.visibility = View.VISIBLE
                    StatusLabel.text = "No records found"
                }

                adapter.notifyDataSetChanged()
            }
        })

    }

    private fun addEvent() {
        loadInitRecyle()

        buttonAdd.setOnClickListener {
            val intent = Intent(this@VehiclelogActivity, AssetSelectActivity::class.java)
            startActivityForResult(intent, ASSET_SELECTION_REQUEST)
        }

        buttonSearch.setOnClickListener { loadLogList() }

    }

    private fun loadInitRecyle() {
        // reverseLayout is true, so the first item of the list sits at the bottom and later items
        // stack above it.
        RecyclerView1.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, true)
        RecyclerView1.adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        loadLogList()
    }

    override fun onClicked(position: Int, type: Int) {

        // Edit passes the log's own id along with its asset fields. Any type other than the two
        // handled here is ignored.
        if (type == LOG_ADAPTER_EDIT) {
            val intent = Intent(this, FormVechicleActivity::class.java)

            intent.putExtra("id" , list[position].id)
            intent.putExtra("asset_id" , list[position].asset_id)
            intent.putExtra("name", list[position].sub_category)
            intent.putExtra("no", list[position].asset_no)
            intent.putExtra("description", list[position].description)

            startActivity(intent)

        } else if (type == REQUEST_CODE_ADD_CHECKLIST) {
            val intent = Intent(this, CheckList::class.java)

            val title = list[position].sub_category;
            val Vehicle_num = list[position].asset_no;
            val description = list[position].description;
            // Here the asset id goes under the key id, and onActivityResult does not act on
            // request code 2345.
            intent.putExtra("id" , list[position].asset_id)
            intent.putExtra("Vehicle_num" , Vehicle_num);
            intent.putExtra("description" , description);
            intent.putExtra("name" , title);
            intent.putExtra("type" , list[position].sub_category_id.toString());
            this.startActivityForResult(intent, 2345);
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the asset picker opens a new-entry form. No log id is
        // passed, unlike the edit path, and keys are renamed: Vehicle_num becomes no, and id
        // becomes asset_id. last_reading defaults to 0 when absent.
        if (resultCode == Activity.RESULT_OK && requestCode == ASSET_SELECTION_REQUEST) {
            val intent = Intent(this, FormVechicleActivity::class.java)

            val name = data!!.getStringExtra("name")
            val no = data!!.getStringExtra("Vehicle_num")
            val description = data!!.getStringExtra("description")
            val last_reading = data!!.getIntExtra("last_reading", 0)

            intent.putExtra("asset_id" , data!!.getStringExtra("id"))
            intent.putExtra("no", no)
            intent.putExtra("name", name)
            intent.putExtra("description", description)
            intent.putExtra("last_reading", last_reading)

            startActivity(intent)
        }
    }

}
