/*
 * Lets the user filter assets by country, location, category, sub-category and vehicle number,
 * search the server, and pick one result. The country and location spinners are filled from
 * Hardcode lists, and their choices are saved in default preferences under "country_id" and
 * "location_id". The category and sub-category spinners are filled from RfClient replies. Each
 * spinner listener writes one selected* field, where position 0 ("All …") means no filter, and
 * LoadAsset sends those fields to listAsset. A tapped result is handed back to the caller when the
 * screen was started for a result, and it opens CheckList when the adapter reports
 * REQUEST_CODE_ADD_CHECKLIST.
 */
package com.ixsalin.digitalog

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.whytecreations.famuzz.utils.defaultPrefs
import co.whytecreations.famuzz.utils.get
import co.whytecreations.famuzz.utils.set

import com.ixsalin.digitalog.database.Hardcode
import com.ixsalin.digitalog.models.CategoryModel
import com.ixsalin.digitalog.models.CountryModel
import com.ixsalin.digitalog.models.LocationModel
import com.ixsalin.digitalog.models.SubCategoryModel
import com.ixsalin.digitalog.models.Vehicle
import com.ixsalin.digitalog.repos.AdapterCallback
import com.ixsalin.digitalog.repos.AssetAdapter
import com.ixsalin.digitalog.repos.REQUEST_CODE_ADD_CHECKLIST
import com.ixsalin.digitalog.utl.CountryFlags
import com.ixsalin.digitalog.utl.DEFAULT_ASSET_CATEGORY

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Implements AdapterCallback, and because this activity is passed to AssetAdapter, taps on result
 * rows are handled in onClicked.
 */
class AssetSelectActivity : AppCompatActivity(), AdapterCallback {

    /**
     * Assigned in initRecyler, which AddEvents runs before the search button gets its listener, so
     * it is set before any search can start.
     */
    lateinit var adapter: AssetAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must come before AddEvents, because every findViewById call there looks inside this
        // layout.
        setContentView(R.layout.activity_asset_select)
        AddEvents()
        title = "Asset List"
    }

    /**
     * The country and location spinners are filled right away from local data, while the category
     * spinners fill in later when the network reply arrives.
     */
    private fun AddEvents() {
        initRecyler()
        findViewById<ImageView>(R.id.buttonSearch).setOnClickListener {
            LoadAsset()
        }

        addCountrySpinner()
        addCategorySpinner()
    }

    /**
     * Replaces only the sub-category spinner's adapter with the single "All Sub Category" entry;
     * selectedSubCategoryID and subCategoryList keep their current values.
     */
    fun loadEmptySubCategory(){
        val countryitems: MutableList<String> = mutableListOf()
        countryitems.add(0, "All Sub Category")
        val adapter = ArrayAdapter(this,
            R.layout.auto_complete_item, countryitems)
        findViewById<Spinner>(R.id.SubCategory).adapter = adapter
    }
    private fun addCategorySpinner() {
        loadEmptySubCategory()

        // Calls loadEmptySubCategory first, so the sub-category spinner shows its placeholder
        // until the category reply has arrived.
        RfClient.create().loadCategory().enqueue(object : Callback<List<CategoryModel>> {
            override fun onResponse(
                call: Call<List<CategoryModel>>,
                response: Response<List<CategoryModel>>
            ) {
                // The list is cleared before the body check, so a reply with no body leaves
                // categoryList empty and goes to onFailure with an HttpException built from the
                // response.
                categoryList.clear()
                val listResp = response.body() ?: return onFailure(call, HttpException(response))
                categoryList.addAll(listResp)
                val catgoryitems: MutableList<String> = mutableListOf()
                catgoryitems.add(0, "All Category")
                var index : Int=0
                // The spinner index is offset by one for the "All Category" entry; for example, if
                // DEFAULT_ASSET_CATEGORY matches the category at i = 2, the index becomes 3. With
                // no match, the index stays 0 and selectedCatgoryID keeps its previous value.
                categoryList.forEachIndexed(){ i,t ->
                    catgoryitems.add(t.name)
                    if(t.id.toString()==DEFAULT_ASSET_CATEGORY){
                        index=i+1
                        selectedCatgoryID=DEFAULT_ASSET_CATEGORY
                    }
                }
                val adapter = ArrayAdapter(
                    this@AssetSelectActivity,
                    R.layout.auto_complete_item, catgoryitems
                )
                findViewById<Spinner>(R.id.Category).adapter = adapter
                // The selection is set before the listener below is attached, so the default
                // category is chosen without going through onItemSelected.
                findViewById<Spinner>(R.id.Category).setSelection(index)
System.out.println("Selected DEFAULT_ASSET_CATEGORY index  "+ index.toString())
                findViewById<Spinner>(R.id.Category).onItemSelectedListener =
                    object : AdapterView.OnItemSelectedListener {
                        override fun onNothingSelected(p0: AdapterView<*>?) {
                            selectedCatgoryID = ""
                            loadEmptySubCategory()
                        }

                        override fun onItemSelected(
                            parent: AdapterView<*>?,
                            view: View?,
                            position: Int,
                            id: Long
                        ) {
                            // Position p maps to categoryList[p - 1]; for example, position 3
                            // selects categoryList[2], and position 0 clears the category filter.
                            if (position > 0) {
                                selectedCatgoryID = categoryList[position - 1].id.toString()
                                //Load Sub Categoy Here from Selected Event
                                loadSubCategory()
                            } else {
                                selectedCatgoryID = ""
                                loadEmptySubCategory()
                            }
                        }
                    }
                System.out.println("Selected DEFAULT_ASSET_CATEGORY index Again "+ index.toString())
                // Called directly so the sub-category spinner is filled for the preselected
                // category, whose id was set in the loop above.
                loadSubCategory()
            }

            // Only the status label changes; the spinners keep whatever adapters they already had.
            override fun onFailure(call: Call<List<CategoryModel>>, t: Throwable) {
                findViewById<TextView>(R.id.StatusLabel).visibility=View.VISIBLE
                findViewById<TextView>(R.id.StatusLabel).text = "Error in connecting server."
            }
        })

    }
    internal fun loadSubCategory(){
        // Uses selectedCatgoryID as it is at call time, which is "" when no category is chosen.
        RfClient.create().loadSubCategory(selectedCatgoryID)
            .enqueue(object : Callback<List<SubCategoryModel>> {
                override fun onResponse(
                    call: Call<List<SubCategoryModel>>,
                    response: Response<List<SubCategoryModel>>
                ) {
                    // Unlike the category reply, the body is checked before the list is cleared,
                    // so a failed reply keeps the previous subCategoryList.
                    val listResp = response.body() ?: return onFailure(call, HttpException(response))
                    subCategoryList.clear()
                    subCategoryList.addAll(listResp)

                    val subcatgoryitems: MutableList<String> = mutableListOf()
                    subcatgoryitems.add(0, "All Sub Category")
                    subCategoryList.forEach(){ t ->
                        subcatgoryitems.add(t.name)
                    }
                    val adapter = ArrayAdapter(
                        this@AssetSelectActivity,
                        R.layout.auto_complete_item, subcatgoryitems
                    )
                    findViewById<Spinner>(R.id.SubCategory).adapter = adapter

                    // A new listener is attached on every load, so it always indexes the
                    // subCategoryList of the latest reply.
                    findViewById<Spinner>(R.id.SubCategory).onItemSelectedListener =
                        object : AdapterView.OnItemSelectedListener {
                            override fun onNothingSelected(p0: AdapterView<*>?) {
                                selectedSubCategoryID = ""
                            }

                            override fun onItemSelected(
                                parent: AdapterView<*>?,
                                view: View?,
                                position: Int,
                                id: Long
                            ) {
                                // Same offset as the category spinner: position 2 selects
                                // subCategoryList[1], and position 0 means every sub-category.
                                if (position > 0) {
                                    selectedSubCategoryID =
                                        subCategoryList[position - 1].id.toString()
                                } else {
                                    selectedSubCategoryID = ""
                                }
                            }
                        }


                }

                override fun onFailure(call: Call<List<SubCategoryModel>>, t: Throwable) {
                    findViewById<TextView>(R.id.StatusLabel).visibility=View.VISIBLE
                    findViewById<TextView>(R.id.StatusLabel).text = "Error in connecting server."
                }
            })


    }

    /**
     * 0 means no country filter, and is the value sent as "0" to listAsset; it is persisted under
     * "country_id" on every country selection.
     */
    var selectedCountryID : Int = 0
    val countryList : MutableList<CountryModel> = ArrayList()
    /**
     * Element order matches the category spinner, shifted by one for the "All" entry at position
     * 0.
     */
    var categoryList : MutableList<CategoryModel> = ArrayList()
    var subCategoryList: MutableList<SubCategoryModel>  = ArrayList()

    var selectedLocationID : String = ""
    /**
     * An empty string means no category filter; it is set by the Category spinner listener or to
     * DEFAULT_ASSET_CATEGORY when the category list loads.
     */
    var selectedCatgoryID : String = ""
    var selectedSubCategoryID : String = ""
    val locationList : MutableList<LocationModel> = ArrayList()
    private fun addCountrySpinner() {
        // Reads the saved country with a default of 0, so a first launch starts on "All Country".
        val savedCountryID: Int? = defaultPrefs(this@AssetSelectActivity).get("country_id", 0)
        if(savedCountryID!=null) {
            selectedCountryID = defaultPrefs(this@AssetSelectActivity).get("country_id", 0)!!
            // The location id is stored and compared as a String, and an empty string means "All
            // Location".
            selectedLocationID = defaultPrefs(this@AssetSelectActivity).get("location_id","").toString()
        }
        val phone: String = resources.configuration.locale.country

        // addCountrySpinner is called once from AddEvents, so appending here builds the country
        // list a single time.
        countryList.addAll(Hardcode.getCountry())


        val countryitems: MutableList<String> = mutableListOf()
        countryitems.add(0, "All Country")
        var index: Int = 0
        countryList.forEach(){t->
            countryitems.add(CountryFlags.getCountryFlagByCountryCode(t.code) + " " + t.name)
            if(t.id == selectedCountryID){
                // Points at the item that was just appended; for example, if the saved id matches
                // the second country, countryitems has 3 entries and the index is 2.
                index = countryitems.size - 1
            }
        }
        val adapter = ArrayAdapter(
            this@AssetSelectActivity,
            R.layout.auto_complete_item, countryitems
        )
        System.out.println(countryitems)
        findViewById<Spinner>(R.id.Country).adapter = adapter

        findViewById<Spinner>(R.id.Country).setSelection(index)
        findViewById<Spinner>(R.id.Country).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(p0: AdapterView<*>?) {
                    selectedCountryID = 0
                    defaultPrefs(this@AssetSelectActivity)["country_id"] = selectedCountryID
                    loadLocationSpinner()
                }

                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // position 0 is the "All Country" entry
                    val pos = position - 1
                    if (pos >= 0) {
                        selectedCountryID = countryList[pos].id
                        System.out.println("Country " + countryList[pos].name)
                    } else {
                        selectedCountryID = 0
                    }

                    // Saves the choice and rebuilds the location list for the new country, with 0
                    // standing for "All Country".
                    defaultPrefs(this@AssetSelectActivity)["country_id"] = selectedCountryID
                    loadLocationSpinner()
                }
            }



        // Attached before loadLocationSpinner gives the Location spinner its first adapter, and it
        // stays attached across every later rebuild.
        findViewById<Spinner>(R.id.Location).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(p0: AdapterView<*>?) {
                    selectedLocationID = ""
                    defaultPrefs(this@AssetSelectActivity).set(
                        "location_id", selectedLocationID)
                }

                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    val pos = position - 1
                    if (pos >= 0) {
                        // locationList is replaced by each loadLocationSpinner call, so pos
                        // indexes the current country's locations.
                        selectedLocationID = locationList[pos].id.toString()
                        System.out.println("Location " + locationList[pos].name)
                    } else {
                        selectedLocationID = ""
                    }

                    // Saves "" for the "All Location" entry, so the next launch starts on "All
                    // Location".
                    defaultPrefs(this@AssetSelectActivity).set(
                        "location_id", selectedLocationID)
                }
            }

        loadLocationSpinner()

    }

    /**
     * Rebuilds the Location spinner from Hardcode.getLocation for the current selectedCountryID,
     * and selects the saved location if it appears in the new list.
     */
    private fun loadLocationSpinner() {
        locationList.clear()
        locationList.addAll( Hardcode.getLocation(selectedCountryID))

        val locationitems: MutableList<String> = mutableListOf()
        locationitems.add(0, "All Location")
        var index: Int=0
        locationList.forEach(){t->
            locationitems.add(t.name)
            // Ids are compared as strings; if the saved location is not in this country's list,
            // the index stays 0 and "All Location" is shown.
            if(t.id.toString()==selectedLocationID ){
                index = locationitems.size - 1
            }
        }
        val adapter = ArrayAdapter(
            this@AssetSelectActivity,
            R.layout.auto_complete_item, locationitems
        )
        System.out.println(locationitems)
        findViewById<Spinner>(R.id.Location).adapter = adapter
        findViewById<Spinner>(R.id.Location).setSelection(index)
    }

    private fun LoadAsset() {
        list.clear()
        findViewById<TextView>(R.id.StatusLabel).visibility=View.GONE
        findViewById<ProgressBar>(R.id.Progressbar1).visibility=View.VISIBLE
        // The raw text is sent as typed, and an empty field is passed as an empty string.
        val Vhno: String = findViewById<EditText>(R.id.editTextVehicleNumber).text.toString()

        findViewById<RecyclerView>(R.id.RecyclerView1).visibility=View.GONE
        // Arguments are sent in order: vehicle number, country id ("0" for all), location,
        // category and sub-category, where "" means no filter.
        RfClient.create().listAsset(Vhno,selectedCountryID.toString(),selectedLocationID,selectedCatgoryID,selectedSubCategoryID).enqueue(object :
            Callback<List<Vehicle>> {
            override fun onFailure(call: Call<List<Vehicle>>, t: Throwable) {
                findViewById<ProgressBar>(R.id.Progressbar1).visibility=View.GONE
                findViewById<TextView>(R.id.StatusLabel).visibility=View.VISIBLE
                findViewById<TextView>(R.id.StatusLabel).text = "Error in connecting server.";
                findViewById<RecyclerView>(R.id.RecyclerView1).visibility=View.GONE
            }

            override fun onResponse(
                call: Call<List<Vehicle>>,
                response: Response<List<Vehicle>>
            ) {
                findViewById<ProgressBar>(R.id.Progressbar1).visibility=View.GONE
                // A reply without a body is shown as a connection error through onFailure.
                val listAll = response.body() ?: return onFailure(call, HttpException(response))
                // Cleared again so that a reply to an earlier search does not add to this one's.
                list.clear()
                list.addAll(listAll)
                // For an empty result, only the message is shown; the RecyclerView stays hidden
                // because the check below needs at least one item.
                if(listAll.size==0){
                    findViewById<TextView>(R.id.StatusLabel).visibility=View.VISIBLE
                    findViewById<TextView>(R.id.StatusLabel).text = "No records found"
                }

                // Required because list was changed in place outside the adapter.
                adapter.notifyDataSetChanged()
                if(list.size>0){
                    findViewById<RecyclerView>(R.id.RecyclerView1).scrollToPosition(0)
                    findViewById<RecyclerView>(R.id.RecyclerView1).visibility=View.VISIBLE
                }
            }
        })

    }
    var list : MutableList<Vehicle> = ArrayList()
    private fun initRecyler() {
        adapter = AssetAdapter(list, this)
        findViewById<RecyclerView>(R.id.RecyclerView1).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.RecyclerView1).adapter = adapter

    }


    /**
     * position indexes list, which holds the results of the latest completed search.
     */
    override fun onClicked(position: Int, type: Int) {
        // callingActivity is non-null only when this screen was started with
        // startActivityForResult, so only then are the selected asset's details returned and the
        // screen finished.
        if (callingActivity != null) {
            // The display name joins brand_details and sub_category with one space; for example,
            // "A" and "B" give "A B".
            val name =
                list[position].brand_details + " " + list[position].sub_category
            val assetNo = list[position].asset_no
            val description = list[position].description
            val assetId = list[position].id
            val returnIntent = Intent()
            returnIntent.putExtra("name", name)
            returnIntent.putExtra("Vehicle_num", assetNo)
            returnIntent.putExtra("description", description)
            returnIntent.putExtra("last_reading",list[position].last_reading)
            returnIntent.putExtra("id", assetId)
            returnIntent.putExtra("type", list[position].sub_category_id.toString())
            setResult(Activity.RESULT_OK, returnIntent)
            finish()
        }
        // This is not an else branch, so it is checked even after the result branch above has
        // called finish().
        if (type== REQUEST_CODE_ADD_CHECKLIST) {
            val intent = Intent(this, CheckList::class.java)
            val name =
                list[position].brand_details + " " + list[position].sub_category
            val assetNo = list[position].asset_no
            val description = list[position].description
            intent.putExtra("id", list[position].id);
            intent.putExtra("Vehicle_num", assetNo)
            intent.putExtra("description", description);
            intent.putExtra("name", name);
            intent.putExtra("type", list[position].sub_category_id.toString())
            // The CheckList screen gets the same id, asset number, description, name and type
            // extras as the returned result, but not last_reading.
            startActivityForResult(intent, 2345)
        }
    }

}
