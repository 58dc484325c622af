/*
 * Binds VehicleLog entries to expandable cards in a RecyclerView, each showing the log's category,
 * asset, description, employee and dates. Tapping a card flips that entry's isExpand flag and
 * redraws the list, which shows or hides its action row. The return switch and the checklist
 * button send the row position and a request code to the AdapterCallback. The expense button
 * instead opens AddExpenseActivity itself, with the log's details as extras. isExpand is written
 * on the VehicleLog objects held in Items.
 */
package com.ixsalin.digitalog.repos

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.ixsalin.digitalog.AddExpenseActivity
import com.ixsalin.digitalog.R
import com.ixsalin.digitalog.models.VehicleLog

/**
 * Code sent to the callback when an open log's switch is turned on.
 */
public val LOG_ADAPTER_EDIT=2020

class LogAdapter(private val Items:List<VehicleLog>,val listonerCallback:AdapterCallback) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Set when rows are created; the expense button uses it to start AddExpenseActivity.
     */
    lateinit var context: Context
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        var view = LayoutInflater.from(parent.context).inflate(R.layout.item_vehicle_log, parent, false)
        return ViewHolder(view)
    }


    override fun getItemCount(): Int {
        return Items.size
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val myviewholder = holder as ViewHolder


        myviewholder.TextViewBrand.text=Items.get(position).sub_category

        myviewholder.TextView_Vehicle_num.text=Items.get(position).asset_no
        myviewholder.TextView_Vehicle_description.text=Items.get(position).description

        myviewholder.employee_name.text=Items.get(position).employee_code+"-"+Items.get(position).employee_name

        // With start date S and end date E, a returned log shows "S - E" and an open one "S - ",
        // so the end date appears only once returned.
        myviewholder.log_date.text=Items.get(position).start_date+" - "+(if(Items.get(position).returned) Items.get(position).end_date else "")

        // drop the listener of a recycled row so setting the state doesn't fire it
        myviewholder.switch1.setOnCheckedChangeListener(null)
        myviewholder.switch1.isChecked=Items.get(position).returned
        // A returned log gets its switch checked, disabled and hidden, so this row offers no way
        // to undo the return.
        if(Items.get(position).returned){
            myviewholder.switch1.isEnabled=false

            myviewholder.switch1.visibility=View.INVISIBLE
        } else{
            myviewholder.switch1.isEnabled=true
            myviewholder.switch1.visibility=View.VISIBLE
            // Only open logs get a listener, and it acts only on switching on; switching off does
            // nothing.
            myviewholder.switch1.setOnCheckedChangeListener { compoundButton, b ->

                if(b){
                    listonerCallback.onClicked(position, LOG_ADAPTER_EDIT)

                }

            }
        }
        myviewholder.Add_check_list.setOnClickListener {
            listonerCallback?.onClicked(position,REQUEST_CODE_ADD_CHECKLIST)
        }
        // GONE also frees the action row's space, so a collapsed card shrinks.
        myviewholder.LLIcons.visibility=if(Items.get(position).isExpand) View.VISIBLE else View.GONE
        myviewholder.CardView1.setOnClickListener {
            // The flag lives on the entry, not the holder, so the state stays with the log when
            // the row view is recycled.
            Items.get(position).isExpand=!Items.get(position).isExpand
            // Rebinding every row reapplies the visibility rule above to the toggled card.
            notifyDataSetChanged()
        }
        myviewholder.Add_expense.setOnClickListener {
            var intent= Intent(context,AddExpenseActivity::class.java)
            var vehicleLog=Items.get(position)
            println(vehicleLog)
            intent.putExtra("asset_id",vehicleLog.asset_id);
            intent.putExtra("name",vehicleLog.sub_category);
            intent.putExtra("no",vehicleLog.asset_no);
            intent.putExtra("description",vehicleLog.description);
            intent.putExtra("log_id",vehicleLog.id);



            // Joins code and name with a space, unlike the hyphen shown on the card.
            intent.putExtra("emp",vehicleLog.employee_code+" "+vehicleLog.employee_name)
            // empl_id is sent as a String extra, not in its own type.
            intent.putExtra("emp_id",vehicleLog.empl_id.toString())

            context.startActivity(intent);
        }



    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val TextViewBrand = view.findViewById<TextView>(R.id.TextViewBrand)
        val TextView_Vehicle_num = view.findViewById<TextView>(R.id.TextView_Vehicle_num)
        val TextView_Vehicle_description = view.findViewById<TextView>(R.id.TextView_Vehicle_description)
        val employee_name = view.findViewById<TextView>(R.id.employee_name)
        val log_date = view.findViewById<TextView>(R.id.log_date)
        val switch1 = view.findViewById<Switch>(R.id.switch1)
        val Add_check_list = view.findViewById<TextView>(R.id.Add_check_list)
        val LLIcons = view.findViewById<LinearLayout>(R.id.LLIcons)
        val CardView1 = view.findViewById<CardView>(R.id.CardView1)
        val Add_expense = view.findViewById<TextView>(R.id.Add_expense)
    }
}
