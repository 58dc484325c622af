/*
 * Binds a list of Vehicle records to asset cards in a RecyclerView, filling brand, number,
 * description, location with a country flag, an optional creator and last-location line, an
 * availability colour and a sub-category icon. Clicks are not handled here: each card and its
 * checklist label report the item position plus a type code to the AdapterCallback supplied at
 * construction, so the host decides what each click does. The list is read by position on every
 * bind, so it must stay in step with getItemCount.
 */
package com.ixsalin.digitalog.repos

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.ixsalin.digitalog.R
import com.ixsalin.digitalog.models.Vehicle
import com.ixsalin.digitalog.utl.CountryFlags

/**
 * Type code sent through AdapterCallback when an item's checklist label is clicked, telling it
 * apart from the type 0 sent for a card click.
 */
val REQUEST_CODE_ADD_CHECKLIST = 989
val UNICODE_TICK = Character.toChars(0x2713)
var UNICODE_CROSS = "&#735;"
    private set

class AssetAdapter(
    //asset list
    var list: List<Vehicle>,
    //adaptercallback items
    val adaptercall: AdapterCallback,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    lateinit var context: Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_asset, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Every bind sets each view's content or visibility, because holders are reused and would
     * otherwise keep the previous vehicle's values.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val myviewholder = holder as ViewHolder
        setAssetIcon(myviewholder, position)
        myviewholder.TextViewBrand.text =
            list[position].brand_details + " " + list[position].sub_category
        myviewholder.TextView_Vehicle_num.text = list[position].asset_no
        myviewholder.TextView_Vehicle_description.text = list[position].description

        // The flag from CountryFlags is appended straight after the location text, with no
        // separator between them.
        myviewholder.CountryLocation.text =
            list[position].location + CountryFlags.getCountryFlagByCountryCode(list[position].code)

        //Button/CardView to view further details
        myviewholder.CardView1.setOnClickListener {
            // The position is captured when the row is bound; type 0 marks a click on the card
            // itself.
            adaptercall.onClicked(position, 0)
        }
        myviewholder.textViewCheckList.setOnClickListener {
            adaptercall.onClicked(position, REQUEST_CODE_ADD_CHECKLIST)
        }

        // An empty last_location hides the whole line, so created_by is shown only when a last
        // location exists; for example last_location "" gives GONE.
        if (list[position].last_location.length>0) {
            myviewholder.EmployeName.visibility = View.VISIBLE
            myviewholder.EmployeName.text = "👤  " + list[position].created_by + "  📌 " + list[position].last_location
        }else{
            myviewholder.EmployeName.visibility = View.GONE

        }

        // returned true colours the availability mark green, false colours it red.
        val avilable = if (list[position].returned) Color.GREEN else Color.RED
        myviewholder.avilabeTick.setTextColor(avilable)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val TextViewBrand: TextView = view.findViewById(R.id.TextViewBrand) as TextView
        val TextView_Vehicle_num: TextView =
            view.findViewById(R.id.TextView_Vehicle_num) as TextView
        val TextView_Vehicle_description: TextView =
            view.findViewById(R.id.TextView_Vehicle_description) as TextView
        val CardView1: CardView = view.findViewById(R.id.CardView1) as CardView
        val CountryLocation = view.findViewById<TextView>(R.id.CountryLocation)
        val textViewCheckList: TextView = view.findViewById(R.id.textViewCheckList) as TextView
        val asset_icon: ImageView = view.findViewById(R.id.asset_icon) as ImageView

        val EmployeName: TextView = view
            .findViewById<TextView>(R.id.EmployeName)
        val avilabeTick: TextView = view
            .findViewById<TextView>(R.id.avilabeTick)


    }

    /**
     * Picks the icon by comparing sub_category_id as a string: "5" sets the forklift drawable and
     * shows it, "53" shows the view without setting a drawable, so it keeps whatever image it
     * already holds, and any other id hides it.
     */
    private fun setAssetIcon(myviewholder: ViewHolder, position: Int) {

        if (list[position].sub_category_id == "53") {
            myviewholder.asset_icon.visibility = View.VISIBLE

        }else if(list[position].sub_category_id == "5") {
            myviewholder.asset_icon.setImageResource(R.drawable.ic_forklift)

            myviewholder.asset_icon.visibility = View.VISIBLE
        }else{
            myviewholder.asset_icon.visibility = View.GONE

        }
        }
}
