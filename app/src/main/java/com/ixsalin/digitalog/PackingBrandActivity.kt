/*
 * Shows a two-level list: brands fetched from the server fill the first RecyclerView, and tapping
 * a brand fetches its items into a second list inside a card that replaces the brand list. Both
 * adapters report taps through onPackageBrandClicked, which either loads items or opens the PDF or
 * YouTube viewer for an item. When a viewer returns RESULT_OK, the returned id and title are
 * passed on to SaveSopActivity. Network calls go through RfClient and update the shared lists in
 * their callbacks.
 */
package com.ixsalin.digitalog

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixsalin.digitalog.repos.PackageCallBack
import com.ixsalin.digitalog.repos.packingBrandListAdapater
import com.ixsalin.digitalog.repos.packingItemListAdapater

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class PackingBrandActivity : AppCompatActivity(),PackageCallBack {
    /**
     * The adapters receive these same list objects, so each update changes the list in place and
     * then calls notifyDataSetChanged.
     */
    val packingBrandList: MutableList<PackingBrand> = arrayListOf()
    val packingItemList: MutableList<PackingItem> = arrayListOf()
    val brandpackingAdapter = packingBrandListAdapater(packingBrandList,this)
    val itempackingAdapter = packingItemListAdapater(packingItemList,this)
    /**
     * Request codes for the two viewers. onActivityResult does not compare them, so a result from
     * either viewer is handled the same way.
     */
    val PDF_VIEW=100
    var YOUTUBE_VIEW=200
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_packing_brand)
        findViewById<RecyclerView>(R.id.brand_recyle_view).layoutManager=LinearLayoutManager(this,RecyclerView.VERTICAL,false)
        findViewById<RecyclerView>(R.id.brand_recyle_view).adapter=brandpackingAdapter

        findViewById<RecyclerView>(R.id.item_recyle_view).layoutManager=LinearLayoutManager(this,RecyclerView.VERTICAL,false)
        findViewById<RecyclerView>(R.id.item_recyle_view).adapter=itempackingAdapter

        // Back only swaps visibility. packingItemList keeps its old rows until the next
        // LoadPackageItem response replaces them.
        findViewById<AppCompatButton>(R.id.buttonBackButton).setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {
                 findViewById<CardView>(R.id.card_package_item).visibility=View.GONE
                findViewById<RecyclerView>(R.id.brand_recyle_view).visibility=View.VISIBLE
            }

        })
        LoadBrand()
    }
    private fun LoadBrand(){
        // The list is emptied before the request so old brands are not shown while it runs.
        packingBrandList.clear()
        brandpackingAdapter.notifyDataSetChanged()
        RfClient.create().LoadPackingBrand().enqueue(object:Callback<List<PackingBrand>>{
            override fun onFailure(call: Call<List<PackingBrand>>, t: Throwable) {
                Toasty.error(this@PackingBrandActivity,"Error on loading",Toasty.LENGTH_LONG)
                    .show();
            }

            override fun onResponse(
                call: Call<List<PackingBrand>>,
                response: Response<List<PackingBrand>>
            ) {
                packingBrandList.clear()
                // A response with no body, such as a non-2xx status, goes to onFailure as an
                // HttpException. That shows the error toast and returns before the adapter is
                // notified.
                packingBrandList.addAll(response.body() ?: return onFailure(call, HttpException(response)))
                brandpackingAdapter.notifyDataSetChanged()
            }

        })
    }

    /**
     * A type of "packing" means position indexes packingBrandList. Any other value means it
     * indexes packingItemList.
     */
    override fun onPackageBrandClicked(position: Int,type:String){
        if (type.equals("packing")){
            LoadPackageItem(packingBrandList.get(position).id)
        }else{
          var item=packingItemList.get(position)
            // Type "D" opens the PDF viewer with the pdf URL. Every other type goes to the YouTube
            // viewer with the youtube key.
            if (item.type.equals("D")){
                val intent=Intent (this,PdfViewActivity::class.java)
                intent.putExtra("url",item.pdf)
                intent.putExtra("packing_id",item.id)
                intent.putExtra("title",item.name)
                startActivityForResult(intent,PDF_VIEW)
            }else{
                val intent=Intent (this,YoutubeViewActivity::class.java)
                intent.putExtra("key",item.youtube)
                intent.putExtra("packing_id",item.id)
                intent.putExtra("title",item.name)
                startActivityForResult(intent,YOUTUBE_VIEW)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
         // Processing continues only for a RESULT_OK result that carries data. PdfViewActivity
         // returns such a result after its checkbox is ticked.
         if ((data!=null&&resultCode== Activity.RESULT_OK)) {
             // A missing extra becomes the text "null" through toString(), not a null value.
             val packing_id = data.getStringExtra("packing_id").toString()
             val title = data.getStringExtra("title").toString()
             val intent = Intent(this, SaveSopActivity::class.java)
             intent.putExtra("packing_id",packing_id)
             intent.putExtra("title",title)
             intent.putExtra("type", "1")
             startActivity(intent)
         }
    }
      private fun LoadPackageItem(id:String){
           // The card is shown before the request. Until the response arrives it holds the items
           // of the brand opened before, or none on first use.
           findViewById<RecyclerView>(R.id.brand_recyle_view).visibility=View.GONE
           findViewById<CardView>(R.id.card_package_item).visibility=View.VISIBLE
          RfClient.create().LoadPackingFromBrand(id).enqueue(object:Callback<List<PackingItem>>{
              override fun onFailure(call: Call<List<PackingItem>>, t: Throwable) {
                  Toasty.error(this@PackingBrandActivity,"Error on loading",Toasty.LENGTH_LONG)
                      .show();
              }

              override fun onResponse(
                  call: Call<List<PackingItem>>,
                  response: Response<List<PackingItem>>
              ) {
                  packingItemList.clear()
                  // This follows the same no-body rule as LoadBrand: the item list is left
                  // unchanged and a toast is shown.
                  packingItemList.addAll(response.body() ?: return onFailure(call, HttpException(response)))
                  itempackingAdapter.notifyDataSetChanged()
              }

          })
      }
}
