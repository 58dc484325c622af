/*
 * Lists employees with code, name, department, location flag and safety badges, and lets a tap on
 * a row toggle selection through AdapterCallback. The adapter never changes the selected flag
 * itself; it reports the position with SELECTED or DESELECTED, the opposite of the current flag,
 * and shows the new state only once the row is bound again. The phone and email parts launch dial
 * and send intents with the Context captured in onCreateViewHolder.
 */
package com.ixsalin.digitalog.repos

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.ixsalin.digitalog.R
import com.ixsalin.digitalog.models.EmployeeModel
import com.ixsalin.digitalog.utl.CountryFlags

/**
 * Status codes passed to AdapterCallback.onClicked: SELECTED is sent for a row that is currently
 * unselected, DESELECTED for one that is selected.
 */
val SELECTED:Int=100
val DESELECTED:Int =  101

class EmployeeAdapter(var list: List<EmployeeModel>,
val adaptercall: AdapterCallback): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
   lateinit var context:Context
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textViewName: TextView = view.findViewById(R.id.textViewName)
        // the layout's own colour, for a reused row that showed a selected employee
        val textViewNameColors = textViewName.textColors
        val textViewLocation: TextView = view.findViewById(R.id.textViewLocation)
        val linearLayoutPhone: LinearLayout = view.findViewById(R.id.LinearLayoutPhone)
        val constraintLayoutParent: ConstraintLayout = view.findViewById(R.id.ConstraintLayoutParent)
        val textViewDepartment: TextView = view.findViewById(R.id.textViewDepartment)
        val textViewCall: TextView = view.findViewById(R.id.TextViewCall)
        val email_send: TextView = view.findViewById(R.id.email_send)
        val fork: AppCompatImageView = view.findViewById(R.id.fork)
        val fire:AppCompatImageView = view.findViewById(R.id.fire)
        val firstaid: AppCompatImageView = view.findViewById(R.id.firstaid)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
      context = parent.context
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_employee, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as ViewHolder
        // Both branches set text and colour because holders are reused; without the else branch a
        // recycled row would keep the prefix symbol and the highlight colour.
        if (list.get(position).selected){
            holder.textViewName.text="\u2611 "+list.get(position).code+"-"+list.get(position).name
            holder.textViewName.setTextColor(Color.parseColor("#1f67b2"))

        }else{

            holder.textViewName.text=list.get(position).code+"-"+list.get(position).name
            holder.textViewName.setTextColor(holder.textViewNameColors)

        }
        holder.textViewDepartment.text=list.get(position).dept
        // Alternating backgrounds by position: rows 0, 2, 4 get secondaryRow, and rows 1, 3, 5 get
        // white.
        if (position%2==0){
            holder.constraintLayoutParent.setBackgroundResource(R.color.secondaryRow)
        }else{
            holder.constraintLayoutParent.setBackgroundResource(R.color.colorWhite)
        }
      holder.constraintLayoutParent.setOnClickListener(object : View.OnClickListener{
          override fun onClick(v: View?) {
           val status = if (list.get(position).selected) DESELECTED else SELECTED
              adaptercall.onClicked(position,status )
          }

      })
        holder.textViewCall.text=list.get(position).phone_no
        // Values shorter than two characters count as missing, so "" or "5" hides the phone part
        // while "12" shows it; INVISIBLE keeps its layout space.
        if(list.get(position).phone_no.length<2){
            holder.linearLayoutPhone.setVisibility(View.INVISIBLE)
        }else{
            holder.linearLayoutPhone.setVisibility(View.VISIBLE)
        }
        // Same two-character rule as the phone part, applied to the email button.
        if(list.get(position).email.length<2){
            holder.email_send.setVisibility(View.INVISIBLE)
        }else{
            holder.email_send.setVisibility(View.VISIBLE)
        }
        // The location text is location_code followed by whatever CountryFlags returns for the
        // upper-cased country code; country_code must be non-null here, because !! throws on null.
        holder.textViewLocation.text=list.get(position).location_code+ list.get(position).country_code!!.toUpperCase().let{
            CountryFlags.getCountryFlagByCountryCode(it)
        }
        // A tap goes through showCallPhoneDailog to CallPhone, which opens the dialer with the
        // number filled in rather than placing the call.
        holder.linearLayoutPhone.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
            showCallPhoneDailog(position)
            }

        })

        holder.email_send.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val TO: String = list.get(position).email
                val email = Intent(Intent.ACTION_SEND)
             email.putExtra(Intent.EXTRA_EMAIL, arrayOf<String>(TO))
                email.putExtra(Intent.EXTRA_SUBJECT, "")

                email.putExtra(Intent.EXTRA_TEXT, "")

                //need this to prompts email client only
                email.type = "message/rfc822"
                context.startActivity(email)
            }

        })
        // Badge visibility follows the three booleans; INVISIBLE keeps each icon's slot, so the
        // other icons do not shift.
        holder.fork.visibility = if(list.get(position).fork_lift) View.VISIBLE else View.INVISIBLE
        holder.fire.visibility = if(list.get(position).fire) View.VISIBLE else View.INVISIBLE
        holder.firstaid.visibility = if(list.get(position).first_aid) View.VISIBLE else View.INVISIBLE

    }

    private fun showCallPhoneDailog(position: Int) {
   CallPhone(position)
    }

    private fun CallPhone(position: Int) {
        // Builds a tel: URI from phone_no; ACTION_DIAL needs no call permission, since the user
        // still confirms the call in the dialer.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+list.get(position).phone_no))
        context.startActivity(intent)
    }
}
