/*
 * Shows checklist questions, each with a yes/no toggle and a remark field, and writes every change
 * straight back into the CheckListModel item at that position, so the list passed in also holds
 * the recorded answers and comments. Because views are recycled, each bind detaches the old toggle
 * listener and text watcher, loads the item's values, then attaches fresh ones that capture the
 * new position. The order matters: setting values while an old listener is still attached would
 * write them into the previous item.
 */
package com.ixsalin.digitalog.repos

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.ToggleButton
import androidx.recyclerview.widget.RecyclerView
import com.ixsalin.digitalog.R
import com.ixsalin.digitalog.models.CheckListModel

class CheckListAdapter(
    //checklist items
    var itemlist: List<CheckListModel>,
    //adaptercallback items
    val call: AdapterCallback,

    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    lateinit var context: Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_check_list, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return this.itemlist.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val myviewholder = holder as ViewHolder
        myviewholder.TextViewQuiestion.text = itemlist[position].question
        // detach the listener of a recycled view so it does not write to its previous item
        myviewholder.yesorno.setOnCheckedChangeListener(null)
        myviewholder.yesorno.setChecked(itemlist[position].answer)

        itemlist[position].answer

        // Reads isChecked from the button rather than the lambda argument, and both carry the new
        // state; storing it in the model keeps the answer when the row scrolls off and is rebound.
        myviewholder.yesorno.setOnCheckedChangeListener { _, _ ->
            itemlist[position].answer = myviewholder.yesorno.isChecked
            println("yesorno.setOnCheckedChangeListener")
            println(itemlist[position])
        }
        // likewise the remark's watcher, before the field shows this item's own comment
        myviewholder.EditViewRemark.removeTextChangedListener(myviewholder.remarkWatcher)
        myviewholder.EditViewRemark.setText(itemlist[position].comment)
        // A fresh watcher is built on each bind and kept on the holder, so the next bind can
        // remove exactly this instance before it reuses the field.
        myviewholder.remarkWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Writes only when the text differs from the stored comment; onTextChanged and
                // afterTextChanged apply the same update, so either one keeps the model current.
                if (itemlist[position].comment != myviewholder.EditViewRemark.text.toString()) {
                    itemlist[position].comment=myviewholder.EditViewRemark.text.toString()
                }
            }

            override fun afterTextChanged(s: Editable?) {
                if (itemlist[position].comment != myviewholder.EditViewRemark.text.toString()) {
                    itemlist[position].comment=myviewholder.EditViewRemark.text.toString()
                }
            }
        }
        myviewholder.EditViewRemark.addTextChangedListener(myviewholder.remarkWatcher)
    }


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val TextViewQuiestion: TextView = view.findViewById(R.id.TextViewQuiestion) as TextView
        val yesorno: ToggleButton = view.findViewById(R.id.yesorno) as ToggleButton
        val EditViewRemark: EditText = view.findViewById(R.id.EditViewRemark) as EditText
        /**
         * Null until the holder's first bind, then replaced on every bind.
         */
        var remarkWatcher: TextWatcher? = null


    }
}
