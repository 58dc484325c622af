/*
 * Feeds a RecyclerView with one inflated package_brand_item row per PackingBrand, with each row's
 * image loaded by Picasso from that item's img_url. The adapter keeps the list it is given and
 * reads it on every count and bind, so changes to that list appear only after the owner notifies
 * the adapter.
 */
package com.ixsalin.digitalog.repos

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.ixsalin.digitalog.PackingBrand
import com.ixsalin.digitalog.R
import com.squareup.picasso.Picasso

/**
 * Shows one image per PackingBrand. A tap on the image is reported through onPackageBrandClicked
 * with the tag "packing" and that row's position.
 */
class packingBrandListAdapater(private val Items: List<PackingBrand>, val listonerCallback: PackageCallBack) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.package_brand_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return Items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val myviewholder = holder as ViewHolder
        Picasso.get().load(Items.get(position).img_url).into(myviewholder.imageView)
        // The listener is set again on every bind and captures that bind's position, so the
        // reported index matches Items only as of the row's last bind.
        myviewholder.imageView.setOnClickListener {
            listonerCallback.onPackageBrandClicked(position, "packing")
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.imageView)
    }
}
