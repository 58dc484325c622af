/*
 * Binds a list of home menu entries into RecyclerView rows. Each row is inflated from
 * item_home_menu and filled with the entry's icon resource and name. A tap hands the caller's
 * MainMenuCallBack the row position together with that entry's ID.
 */
package com.ixsalin.eisa.data.model

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixsalin.digitalog.HomeMenuItem
import com.ixsalin.digitalog.R
import com.ixsalin.digitalog.repos.MainMenuCallBack

/**
 * One home menu tile (icon and name) per item; a tap reports its position and the item's ID.
 */
class MenuItemAdapter(private val Items: List<HomeMenuItem>, val listonerCallback: MainMenuCallBack) :
    RecyclerView.Adapter<MenuItemAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_home_menu, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return Items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.icon.setImageResource(Items[position].icon)
        holder.name.text = Items[position].name
        holder.itemView.setOnClickListener {
            // Position and ID both come from the position captured at bind time, so the two always
            // refer to the same entry.
            listonerCallback.onMainMenuClick(position, Items[position].ID)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.menu_icon)
        val name: TextView = view.findViewById(R.id.menu_name)
    }
}
