/*
 * Lists ImsItem entries as cards showing a name and an icon chosen by type, and forwards card taps
 * to PackageCallBack. Only a type of exactly "Y" gets the YouTube icon; any other value, including
 * a lowercase "y", gets the document icon.
 */
package com.ixsalin.digitalog.repos

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.ixsalin.digitalog.ImsItem
import com.ixsalin.digitalog.R

class ImsItemListAdapater(private val Items: List<ImsItem>,
val listonerCallback: PackageCallBack): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    lateinit var context: Context


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textView_name: TextView = view.findViewById(R.id.TextView_name)
        val imageViewType: ImageView = view.findViewById(R.id.img_icon)
        val card: CardView = view.findViewById(R.id.packing_item_card)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        val view = LayoutInflater.from(parent.context).inflate(R.layout.package_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return Items.size
    }



    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as ViewHolder
        holder.textView_name.text=Items.get(position).name
        // Both branches set the image, so a reused card never keeps the previous item's icon.
        if(Items.get(position).type=="Y") holder.imageViewType.setImageResource(R.drawable.ic_youtube)
        else  holder.imageViewType.setImageResource(R.drawable.ic_document)
        // Each tap reports the bound position and the fixed tag "item" to onPackageBrandClicked.
        // The listener is replaced on every bind, so a reused card reports the row it currently
        // shows.
        holder.card.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                listonerCallback.onPackageBrandClicked(position, "item")
            }
        })



    }




}
