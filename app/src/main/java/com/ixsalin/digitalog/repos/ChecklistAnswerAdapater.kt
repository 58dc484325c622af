/*
 * Shows read-only checklist answers in a RecyclerView: each row gets the question, a Yes/No label
 * coloured by the boolean answer, and the comment, which is hidden when empty. The Context
 * captured when rows are inflated is reused by the click handler that toasts the comment, so rows
 * must be created before any tap can happen.
 */
package com.ixsalin.digitalog.repos

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.ixsalin.digitalog.R
import com.ixsalin.digitalog.models.CheckListModel

class ChecklistAnswerAdapater(var itemlist: List<CheckListModel>,
                              val call: AdapterCallback): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set in onCreateViewHolder, which RecyclerView always calls before onBindViewHolder, so the
     * toast listener can rely on it.
     */
    lateinit var context: Context
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textViewQuiestion: TextView = view.findViewById(R.id.TextViewQuiestion)
        val yesorno: TextView = view.findViewById(R.id.yesorno)
        val editViewRemark: TextView = view.findViewById(R.id.EditViewRemark)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context =parent.context
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_check_list_answer, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return itemlist.size
    }



    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as ViewHolder
        holder.textViewQuiestion.text=itemlist.get(position).question
        holder.yesorno.text = if(itemlist.get(position).answer)"Yes" else "No"
        // True answers use the fixed parsed colour and false ones Color.RED, matching the
        // "Yes"/"No" text set just above.
        val yesorno = if(itemlist.get(position).answer)Color.parseColor("#006405") else Color.RED
        holder.yesorno.setTextColor(yesorno)
        holder.textViewQuiestion.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                Toast.makeText(context, "Comment ${itemlist.get(position).comment}", Toast.LENGTH_LONG).show()
            }

        })
        holder.editViewRemark.text = itemlist.get(position).comment
        // GONE rather than INVISIBLE, so a row with an empty comment collapses; a comment of even
        // one character counts as present.
        holder.editViewRemark.visibility = if(itemlist.get(position).comment.length>0) View.VISIBLE else View.GONE
    }




}
