/*
 * Shows a read-only list of AssetExpense entries in a RecyclerView, one item_asset_expense row per
 * entry with employee, amount, notes and date. It takes no callback and sets no listeners, so its
 * rows report no clicks, and the list is read by position on each bind.
 */
package com.ixsalin.digitalog.repos

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixsalin.digitalog.R
import com.ixsalin.digitalog.models.AssetExpense

class AssetExpenseAdapter(
    //asset expense list
    var list: List<AssetExpense>,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    lateinit var context: Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_asset_expense, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Copies the four fields straight into text views with no formatting here, apart from a worker
     * emoji placed before the employee name.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val myviewholder = holder as ViewHolder
        myviewholder.textViewEmployeename.text = "👷" + list[position].employee
        myviewholder.textViewAMount.text = list[position].amount
        myviewholder.textViewComment.text = list[position].notes
        myviewholder.textViewDate.text = list[position].date

    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textViewEmployeename: TextView = view.findViewById(R.id.textViewEmployeename) as TextView
        val textViewAMount: TextView =
            view.findViewById(R.id.textViewAMount) as TextView
        val textViewComment: TextView =
            view.findViewById(R.id.textViewComment) as TextView
        val textViewDate = view.findViewById<TextView>(R.id.textViewDate)


    }

}
