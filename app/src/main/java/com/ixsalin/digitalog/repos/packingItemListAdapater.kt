package com.ixsalin.digitalog.repos

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ixsalin.digitalog.PackingItem
import com.ixsalin.digitalog.R

/**
 * Shows a brand's packing items as cards (name, video or document icon), in the package_item
 * layout of ImsItemListAdapater. Taps go to PackageCallBack with the tag "item".
 */
class packingItemListAdapater(private val Items: List<PackingItem>, val listonerCallback: PackageCallBack) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.package_item, parent, false)
        return ImsItemListAdapater.ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return Items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val myviewholder = holder as ImsItemListAdapater.ViewHolder
        myviewholder.textView_name.text = Items.get(position).name
        // "Y" is a video; anything else is a document
        myviewholder.imageViewType.setImageResource(if (Items.get(position).type == "Y") R.drawable.ic_youtube else R.drawable.ic_document)
        myviewholder.card.setOnClickListener {
            listonerCallback.onPackageBrandClicked(position, "item")
        }
    }
}
