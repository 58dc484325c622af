/*
 * Builds a three-column grid home menu from integer values in the default preferences and opens a
 * screen when an entry is tapped. LoadMainMenu fills the shared menu list and hands it to
 * MenuItemAdapter with this activity as the click callback. onMainMenuClick then reads the tapped
 * entry back from that same list by position, so the list must match what the adapter shows. Back
 * asks for confirmation before closing, while the logout option closes at once.
 */
package com.ixsalin.digitalog

import android.app.AlertDialog
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.whytecreations.famuzz.utils.defaultPrefs
import com.ixsalin.digitalog.repos.MainMenuCallBack
import com.ixsalin.eisa.data.model.MenuItemAdapter
import android.content.Intent

class MainscreenActivity : AppCompatActivity(), MainMenuCallBack {
    /**
     * Each entry's first argument is a fixed ID that picks the target screen, and its index in
     * this list is the adapter position.
     */
    var menu = mutableListOf<HomeMenuItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mainscreen)
        LoadMainMenu()
    }


    private fun LoadMainMenu() {
        // A missing key reads as 0, which hides the entries that depend on it.
        val employee_listing_menu = defaultPrefs(this).getInt("employee_listing_menu",0)
        val assets_listing_menu = defaultPrefs(this).getInt("assets_listing_menu",0)
        val assets_menu = defaultPrefs(this).getInt("assets_menu",0)
        val servicerequest_add = defaultPrefs(this).getInt("servicerequest_add",0)
        val servicerequest_edit = defaultPrefs(this).getInt("servicerequest_edit",0)
        val packaging_menu = defaultPrefs(this).getInt("packaging_menu",0)
        val packaging_list = defaultPrefs(this).getInt("packaging_list",0)
        val inspection_add = defaultPrefs(this).getInt("inspection_add",0)
        val update_inspection = defaultPrefs(this).getInt("update_inspection",0)

        // Clearing first means a second call rebuilds the list instead of appending duplicates.
        menu.clear()
        if (employee_listing_menu>0) {
                    menu.add(HomeMenuItem(0, "Employee", R.drawable.ic_employee,employee_listing_menu))
                }
                // A pair of values is summed and the entry shows when the sum is above zero; for
                // example, 0 and 2 show the entry with value 2.
                if ((assets_listing_menu+assets_menu)>0) {
                    menu.add(HomeMenuItem(1, "Asset", R.drawable.ic_asset,assets_listing_menu+assets_menu))
                }
                // Vehicle Log uses the same condition and value as Asset, so the two always appear
                // together.
                if ((assets_listing_menu+assets_menu)>0) {
                    menu.add(HomeMenuItem(2, "Vehicle Log", R.drawable.ic_delivery_truck,assets_listing_menu+assets_menu))
                }
                if ((packaging_menu+packaging_list)>0) {
                    menu.add(HomeMenuItem(3, "SOP", R.drawable.ic_sop,packaging_menu+packaging_list))
                }
                if ((servicerequest_add+servicerequest_edit)>0) {
                    menu.add(HomeMenuItem(4, "Service Request", R.drawable.ic_service_request,servicerequest_add+servicerequest_edit))
                }
                if ((inspection_add+update_inspection)>0) {
                    menu.add(HomeMenuItem(5, "Inspection", R.drawable.ic_inspection,inspection_add+update_inspection))
                }


        val adapter = MenuItemAdapter(menu,this)
        var recyclerView = findViewById<RecyclerView>(R.id.recyle_activity_list)
        // Three columns, laid out in rows from top to bottom.
        recyclerView.layoutManager = GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false)
        recyclerView = findViewById(R.id.recyle_activity_list)
        recyclerView.adapter = adapter
    }

    override fun onMainMenuClick(position: Int, type: Int) {
        // The switch uses the ID, not the position, because hidden entries shift positions; with
        // Employee hidden, position 0 holds Asset (ID 1). IDs outside 0 to 5 do nothing.
        when (menu[position].ID) {
            0-> { startActivity(Intent(this, EmployeeSelectActivity::class.java))     }
            1-> { startActivity(Intent(this, AssetSelectActivity::class.java))     }
            2->  { startActivity(Intent(this, VehiclelogActivity::class.java))    }
            3->  { startActivity(Intent(this, SOPMainActivity::class.java))    }
            4->  { startActivity(Intent(this, ServiceRequestListActivity::class.java))    }
            5->  { startActivity(Intent(this, InspectionListActivity::class.java))    }
        }

    }

    override fun onBackPressed() {
        AlertDialog.Builder(this)
            .setMessage("Are you sure you want to exit?")
            .setCancelable(false)
            .setPositiveButton("Yes") { _, _ ->
                finish()
            }
            .setNegativeButton("No", null)
            .show()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.main_menu,menu)
        // Returning true makes the inflated menu visible.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when(item.itemId)
        {
            R.id.log_out -> {
                Toast.makeText(this,"Logout",Toast.LENGTH_SHORT).show()
                // This only shows a toast and finishes this activity.
                finish()
            }
        }
        // Returns true for every item, marking it handled.
        return  true
    }

}
