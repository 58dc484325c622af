/*
 * Lists ServiceRequestModel records in a RecyclerView, one request_item row each, showing the
 * user, asset name, request date and id. The adapter acts on nothing itself; each button forwards
 * the bound position with its code, and the AdapterCallback chooses what to do with that row.
 */
package com.ixsalin.digitalog.repos

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixsalin.digitalog.R
import com.ixsalin.digitalog.models.ServiceRequestModel

/**
 * The two codes let a single AdapterCallback implementation tell the row buttons apart.
 */
public val Request_Request_CODE_ADD=234

public val Request_Request_CODE_PDF=235

/**
 * One row per service request. Both row actions send the row's position to the callback, with the
 * add or PDF code declared above.
 */
class RequestAdapter(var list: List<ServiceRequestModel>, val adaptercall: AdapterCallback) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    lateinit var context: Context
     override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        var view =
            LayoutInflater.from(parent.context).inflate(R.layout.request_item, parent, false)
        return ViewHolder(view)
    }


    override fun getItemCount(): Int {
        return list.size
    }


    /**
     * Listeners are set again on every bind, so a recycled row reports the position it now shows,
     * not the one it was created for.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val myviewholder = holder as ViewHolder
        myviewholder.TextViewUser.text = list.get(position).user

        myviewholder.TextViewAsset.text = list.get(position).AssetName
        myviewholder.TextViewDate.text = list.get(position).request_date
         myviewholder.TextViewNo.text = list.get(position).id


        myviewholder.textViewAddnew.setOnClickListener {
            adaptercall.onClicked(position, Request_Request_CODE_ADD)
        }
        myviewholder.textViewPDFbutton.setOnClickListener {
            adaptercall.onClicked(position, Request_Request_CODE_PDF)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val TextViewUser = view.findViewById<TextView>(R.id.textViewName)
        val TextViewAsset = view.findViewById<TextView>(R.id.TextViewAsset)

        val TextViewDate = view.findViewById<TextView>(R.id.TextViewDate)
        val TextViewNo = view.findViewById<TextView>(R.id.TextViewNo)
        val textViewAddnew = view.findViewById<TextView>(R.id.textViewAddnew)
        val textViewPDFbutton = view.findViewById<TextView>(R.id.textViewPDFbutton)
     }
}
