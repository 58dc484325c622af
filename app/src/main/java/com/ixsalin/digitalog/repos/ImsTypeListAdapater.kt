/*
 * Shows a list of ImsType items as image tiles in a RecyclerView, using the package brand row
 * layout and the holder type of packingBrandListAdapater. Each tile loads its image_url with
 * Picasso, and a tap on the image passes the row position and the string "type" to the
 * PackageCallBack.
 */
package com.ixsalin.digitalog.repos

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.ixsalin.digitalog.ImsType
import com.ixsalin.digitalog.R
import com.squareup.picasso.Picasso

class ImsTypeListAdapater(private val Items:List<ImsType>,val listonerCallback:PackageCallBack) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Set on each onCreateViewHolder call; reading it before the first row is created throws, as
     * for any lateinit property.
     */
    lateinit var context: Context
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        var view = LayoutInflater.from(parent.context).inflate(R.layout.package_brand_item, parent, false)
        // shares the package brand item layout, so its holder is used as well
        return packingBrandListAdapater.ViewHolder(view)
    }


    override fun getItemCount(): Int {
        return Items.size
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast must match the holder built in onCreateViewHolder, or binding throws
        // ClassCastException.
        val myviewholder = holder as packingBrandListAdapater.ViewHolder



        val image_url=Items.get(position).image_url



        Picasso.get().load(image_url).into((myviewholder.imageView))

        myviewholder.imageView!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                // position is the value captured at this bind.
                listonerCallback?.onPackageBrandClicked(position,"type")
            }
        })



    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView = view.findViewById<ImageView>(R.id.imageView)


    }
}
