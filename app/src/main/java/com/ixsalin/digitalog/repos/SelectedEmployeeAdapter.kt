/*
 * Shows the employees picked for a new request, one row each labelled code, hyphen, name; for
 * example code 7 and name X give "7-X". Tapping a row's close view reports its position to the
 * AdapterCallback. The adapter never removes anything from list itself.
 */
package com.ixsalin.digitalog.repos

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixsalin.digitalog.R
import com.ixsalin.digitalog.models.EmployeeModel

/**
 * Code sent to the callback when an employee row's close view is tapped.
 */
public val NEW_REQUEST_EMPLOYEE_SELECT=342

class SelectedEmployeeAdapter(var list: List<EmployeeModel>, val adaptercall: AdapterCallback) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    lateinit var context: Context
     override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

         var view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_selected_employe, parent, false)
        return ViewHolder(view)
    }


    override fun getItemCount(): Int {
        return list.size
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val myviewholder = holder as ViewHolder
        myviewholder.name.text = list.get(position).code+"-"+list.get(position).name
      myviewholder.close.setOnClickListener {
            // Reports only the index; removing the entry from list and refreshing the adapter are
            // left to the callback.
            adaptercall.onClicked(position, NEW_REQUEST_EMPLOYEE_SELECT)
        }

    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name = view.findViewById<TextView>(R.id.name)
        val close = view.findViewById<TextView>(R.id.close)

      }
}
