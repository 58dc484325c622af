/*
 * Shows a two-level browser. First comes a list of types fetched from the server, and tapping a
 * type fetches that type's items into a card that takes the list's place. Each list is a mutable
 * list held by its adapter, so every fetch clears it, refills it in the Retrofit callback and
 * notifies the adapter. Taps from both adapters arrive through one callback and are told apart by
 * a type string. An item opens a PDF or a video screen, and an OK result from that screen opens
 * the save screen with the returned id and title.
 */
package com.ixsalin.digitalog

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixsalin.digitalog.repos.ImsItemListAdapater
import com.ixsalin.digitalog.repos.ImsTypeListAdapater
import com.ixsalin.digitalog.repos.PackageCallBack

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class ImsTypeActivity : AppCompatActivity(), PackageCallBack {

    /**
     * Request code given to both the PDF and the video screen.
     */
    private val PDF_VIEW = 100
    val imsTypeList: MutableList<ImsType> = arrayListOf()
    /**
     * The adapter gets this same list object, so the list is only changed in place and never
     * reassigned.
     */
    val imsTypeAdapter: ImsTypeListAdapater =
        ImsTypeListAdapater(
            imsTypeList,
            this
        )


    val imsItemList: MutableList<ImsItem> = arrayListOf()
    val imsItemAdapter: ImsItemListAdapater =
        ImsItemListAdapater(
            imsItemList,
            this
        )
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ims_type)

        findViewById<RecyclerView>(R.id.ims_type_recyle_view).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        findViewById<RecyclerView>(R.id.ims_type_recyle_view).adapter = imsTypeAdapter

        LoadImsType()

        findViewById<RecyclerView>(R.id.item_recyle_view).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        findViewById<RecyclerView>(R.id.item_recyle_view).adapter = imsItemAdapter


        // Back from the item list to the type list
        findViewById<AppCompatButton>(R.id.buttonBackButton).setOnClickListener( object : View.OnClickListener {
            override fun onClick(p0: View?) {
                findViewById<CardView>(R.id.card_package_item).setVisibility(View.GONE)
                findViewById<RecyclerView>(R.id.ims_type_recyle_view).setVisibility(View.VISIBLE)
            }
        })


    }

    private fun LoadImsType() {
        // Empties the visible list before the reply arrives, so a refetch never shows old rows
        // next to new ones.
        imsTypeList.clear()
        imsTypeAdapter.notifyDataSetChanged()

        var apiService = RfClient.create()

        apiService.LoadImsType().enqueue(object : Callback<List<ImsType>> {
            override fun onFailure(call: Call<List<ImsType>>, t: Throwable) {
                Toasty.error(this@ImsTypeActivity, "Error on loading", Toast.LENGTH_LONG).show()
            }

            override fun onResponse(
                call: Call<List<ImsType>>,
                response: Response<List<ImsType>>
            ) {
                // Retrofit gives a null body for a non-success status. That case goes to onFailure
                // with an HttpException and shows the same toast, and return leaves the list
                // untouched.
                imsTypeList.addAll(response.body() ?: return onFailure(call, HttpException(response)))
                imsTypeAdapter.notifyDataSetChanged()
            }

        })

    }


    override fun onPackageBrandClicked(position: Int, type: String) {
        // Only the exact string "type" counts as a type-list tap. Any other string is treated as
        // an item tap, so position then indexes imsItemList.
        if (type.equals("type")) {
            val item = imsTypeList[position]
            LoadItem(item.id)
        } else {
            val item = imsItemList[position]
            // Items of type "D" open the PDF viewer with the pdf URL. Every other type opens the
            // video screen with the youtube key.
            if(item.type.equals("D")){
                val intent = Intent(this, PdfViewActivity::class.java)
                intent.putExtra("url", item.pdf)
                intent.putExtra("packing_id", item.id)
                intent.putExtra("title", item.name)
                startActivityForResult(intent, PDF_VIEW)
            }else{
                val intent = Intent(this, YoutubeViewActivity::class.java)
                intent.putExtra("key", item.youtube);
                intent.putExtra("packing_id", item.id)
                intent.putExtra("title", item.name)
                startActivityForResult(intent, PDF_VIEW)
            }
        }


    }

    /**
     * Hides the type list and shows the item card before fetching, so the card stays empty until
     * the reply arrives.
     */
    private fun LoadItem(id: String) {
        imsItemList.clear()
        imsItemAdapter.notifyDataSetChanged()
        findViewById<RecyclerView>(R.id.ims_type_recyle_view).setVisibility(View.GONE)
        findViewById<CardView>(R.id.card_package_item).setVisibility(View.VISIBLE)



        val apiService = RfClient.create()

        apiService.LoadImsItem(id).enqueue(object : Callback<List<ImsItem>> {
            override fun onFailure(call: Call<List<ImsItem>>, t: Throwable) {
                Toasty.error(this@ImsTypeActivity, "Error on loading", Toast.LENGTH_LONG).show()
            }

            override fun onResponse(
                call: Call<List<ImsItem>>,
                response: Response<List<ImsItem>>
            ) {
                // Clearing again here means that if two item fetches overlap, only the later
                // reply's rows remain instead of both being appended.
                imsItemList.clear()
                imsItemList.addAll(response.body() ?: return onFailure(call, HttpException(response)))
                imsItemAdapter.notifyDataSetChanged()
            }

        })

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any OK result starts SaveSopActivity with type "1", whatever the request code. data must
        // not be null or !! throws, and a missing extra becomes the text "null" through
        // toString().
        if (resultCode == AppCompatActivity.RESULT_OK) {
            val packing_id = data!!.getStringExtra("packing_id").toString()
            val title = data!!.getStringExtra("title").toString()
            val intent = Intent(this, SaveSopActivity::class.java)
            intent.putExtra("packing_id", packing_id)
            intent.putExtra("title", title)
            intent.putExtra("type", "1")
            startActivity(intent)
        }
    }


}
