/*
 * Shows gallery images in a RecyclerView and loads each sufficiently long fileName from BASE_URL
 * under /dailychecklist/ with Picasso. A first entry whose fileName is shorter than two characters
 * is treated as a special slot: it is padded and reports code 12 on tap. Every other item reports
 * 1223; both codes go through AdapterCallback.onClicked with the position.
 */
package com.ixsalin.digitalog.repos

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.recyclerview.widget.RecyclerView

import com.ixsalin.digitalog.BASE_URL
import com.ixsalin.digitalog.R
import com.ixsalin.digitalog.models.ImageGallary
import com.squareup.picasso.Picasso

class ImageGalleryAdapter(var list: List<ImageGallary>,
                          val adaptercall: AdapterCallback): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    lateinit var context: Context
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.imageView3)
        val progressbar: ProgressBar = view.findViewById(R.id.progressbar)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_gallery, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as ViewHolder
        // Holders are reused, so both branches set padding and a fresh listener. For example,
        // position 0 with fileName "" takes this branch, while position 0 with "ab" takes the else
        // branch.
        if(position==0 && list.get(position).fileName.length<2){
            holder.image.setPadding(20,20,20,20)
            holder.image.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    adaptercall.onClicked(position, 12)
                }

            })
        }
        else{
            holder.image.setPadding(0,0,0,0)
            holder.image.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    adaptercall.onClicked(position, 1223)
                }

            })
            // Only names longer than two characters are loaded, so a two-character name gets
            // neither an image load nor the special first-slot handling.
            if(list.get(position).fileName.length>2){
                val url =
                    BASE_URL+"/dailychecklist/"+list.get(position).fileName

                // The progress bar is hidden before Picasso finishes, because load(...).into(...)
                // runs asynchronously.
                holder.progressbar.visibility = View.GONE
                println(url)
                Picasso.get().load(url).into(holder.image)
            }else{
                holder.progressbar.visibility = View.GONE

            }


        }

    }




}
