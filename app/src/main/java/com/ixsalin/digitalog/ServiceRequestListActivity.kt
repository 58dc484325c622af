/*
 * Shows service requests fetched from the server, filtered by vehicle number, country and
 * location. From a row the user can add to a request or download and view its PDF. initRecyler
 * wires the adapter, spinners and buttons. loadList then queries through RfClient and refills the
 * shared `list` that RequestAdapter displays, and onResume repeats the query. The country and
 * location choices persist in default preferences under "country_id" and "location_id", and
 * changing the country rebuilds the location spinner from Hardcode. A PDF download runs in
 * DownloadService, which reports back through a DownloadReceiver, and the cached file is then
 * opened through a FileProvider URI.
 */
package com.ixsalin.digitalog

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.whytecreations.famuzz.utils.defaultPrefs
import co.whytecreations.famuzz.utils.set
import com.ixsalin.digitalog.database.Hardcode
import com.ixsalin.digitalog.models.CountryModel
import com.ixsalin.digitalog.models.LocationModel
import com.ixsalin.digitalog.models.ServiceRequestModel
import com.ixsalin.digitalog.repos.AdapterCallback
import com.ixsalin.digitalog.repos.RequestAdapter
import com.ixsalin.digitalog.repos.Request_Request_CODE_ADD
import com.ixsalin.digitalog.repos.Request_Request_CODE_PDF
import com.ixsalin.digitalog.utl.CountryFlags
import com.ixsalin.digitalog.utl.DownloadReceiver
import com.ixsalin.digitalog.utl.DownloadService
import java.io.File
import kotlinx.android.synthetic.main.activity_service_request_list.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class ServiceRequestListActivity : AppCompatActivity(), AdapterCallback {
    /**
     * Built over `list` itself, so loadList must change that list in place with clear and addAll,
     * not reassign it, or the adapter would keep showing the old rows.
     */
    lateinit var adapter: RequestAdapter
    /**
     * 0 means no country filter ("All Country") and is sent to the server as "0".
     */
    var selectedCountryID = 0
    val countryList: MutableList<CountryModel> = ArrayList()
    val locationList: MutableList<LocationModel> = ArrayList()
    var list: MutableList<ServiceRequestModel> = mutableListOf()
    /**
     * An empty string means no location filter ("All Location").
     */
    var selectedLocationID: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_service_request_list)
        setTitle("Service Request List")
        // This must run before loadList, because onResponse uses the lateinit adapter and
        // downloadFile uses loadingDialog, both of which are created here.
        initRecyler()
        loadList()
    }

    override fun onResume() {
        super.onResume()
        loadList()
    }

    private fun initRecyler() {
        adapter = RequestAdapter(list, this@ServiceRequestListActivity)
        // The third argument reverses the layout, so item 0 sits at the bottom; onResponse scrolls
        // to position 0 after each fill.
        RecyclerView1.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, true)
        RecyclerView1.adapter = adapter
        // Restores the saved country and location ids before loadList runs in onCreate, so the
        // first query already uses them.
        addCountrySpinner()
        buttonAdd.setOnClickListener {
            val intent = Intent(this@ServiceRequestListActivity, NewRequestActivity::class.java)
            // Nothing is handled on return; the list refreshes because onResume calls loadList.
            startActivityForResult(intent, 0)
        }
        loadingDialog = Dialog(this)
        loadingDialog.setContentView(R.layout.loading_dialog)
        buttonSearch.setOnClickListener {
            loadList()
        }
    }

    private fun loadList() {
        Progressbar1.visibility = View.VISIBLE;
        val service = RfClient.create()
        // Sends the typed vehicle number, the country id ("0" for all) and the location id ("" for
        // all). Retrofit delivers the callbacks on the Android main thread, so they touch views
        // directly.
        service.loadListServiceRequest(editTextVehicleNumber.text.toString(), selectedCountryID.toString(), selectedLocationID).enqueue(object :
            Callback<List<ServiceRequestModel>> {
            override fun onFailure(call: Call<List<ServiceRequestModel>>, t: Throwable) {
                Progressbar1.visibility = View.GONE;
                // The adapter keeps its previous rows, but the RecyclerView is hidden behind the
                // error label.
                StatusLabel.visibility=View.VISIBLE
                StatusLabel.text="Error in connecting server."
                RecyclerView1.visibility=View.GONE
            }
            override fun onResponse(call: Call<List<ServiceRequestModel>>, response: Response<List<ServiceRequestModel>>) {
                Progressbar1.visibility = View.GONE;
                // Retrofit gives a null body for a non-2xx response, so that case is routed to
                // onFailure and shows the same error state.
                val items = response.body() ?: return onFailure(call, HttpException(response))
                list.clear()
                list.addAll(items)
                adapter.notifyDataSetChanged()
                // When the result is empty, only the label changes; the RecyclerView keeps
                // whatever visibility it had.
                if(items.size==0){
                    StatusLabel.visibility=View.VISIBLE
                    StatusLabel.text="No records found"
                }else {
                    RecyclerView1.scrollToPosition(0)
                    RecyclerView1.visibility=View.VISIBLE
                    StatusLabel.visibility=View.GONE
                }
            }
        })
    }

    private fun addCountrySpinner() {
        val prefs: SharedPreferences = this@ServiceRequestListActivity.defaultPrefs()
        var selectedIndex=0
        // getInt returns a primitive Int, so this branch runs every time; missing keys give 0 and
        // "", meaning no filter.
        if (prefs.getInt("country_id",0) != null) {
            selectedCountryID = this@ServiceRequestListActivity.defaultPrefs().getInt("country_id", 0)
            selectedLocationID = this@ServiceRequestListActivity.defaultPrefs().getString("location_id", "").toString()
        }

        countryList.addAll(Hardcode.getCountry())
        val String_array = arrayListOf<String>()
        // Spinner position i maps to countryList[i-1], and position 0 stands for all countries.
        String_array.add(0, "All Country")
        for (temp in countryList) {
            String_array.add(CountryFlags.getCountryFlagByCountryCode(temp.code) +" "+temp.name)
            if(temp.id==selectedCountryID){
                // For example, if the saved id matches the third country, String_array holds 4
                // entries at that point, so selectedIndex is 3.
                selectedIndex=String_array.size-1
            }

        }
        val adapter = ArrayAdapter(this, R.layout.auto_complete_item, String_array)
        println(String_array)
        Country.adapter = adapter
        Country.setSelection(selectedIndex)
        Country.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, pos: Int, p3: Long) {
                // Position 0 is the "All Country" entry
                if((pos-1)>=0) {
                    selectedCountryID = countryList[pos-1].id
                    println("Country "+countryList[pos-1].name)
                }else{
                    selectedCountryID=0
                }
                // Stored so that addCountrySpinner selects the same country on the next start.
                this@ServiceRequestListActivity.defaultPrefs()["country_id"] = selectedCountryID
                // selectedLocationID is not reset here. If the old id is absent from the new
                // country's locations, loadLocationSpinner selects position 0 ("All Location").
                loadLocationSpinner()
            }
            override fun onNothingSelected(p0: AdapterView<*>?) {
                selectedCountryID=0
                this@ServiceRequestListActivity.defaultPrefs()["country_id"] = selectedCountryID
                loadLocationSpinner()
            }
        }

        Location.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, pos: Int, p3: Long) {
                // Position 0 is the "All Location" entry
                if((pos-1)>=0) {
                    // Kept as a string so it can be compared with the saved preference and sent in
                    // the request.
                    selectedLocationID = locationList[pos-1].id.toString()
                    println("Location " + locationList[pos-1].name)
                }else{
                    selectedLocationID=""
                }
                this@ServiceRequestListActivity.defaultPrefs()["location_id"] = selectedLocationID
            }
            override fun onNothingSelected(p0: AdapterView<*>?) {
                selectedLocationID=""
                this@ServiceRequestListActivity.defaultPrefs()["location_id"] = selectedLocationID
            }
        }
        // Builds the first location list for the restored country once both listeners are
        // attached.
        loadLocationSpinner()
    }

    private fun loadLocationSpinner() {
        locationList.clear()
        locationList.addAll(Hardcode.getLocation(selectedCountryID))
        val String_array = arrayListOf<String>()
        String_array.add(0, "All Location")
        var selectedIndex=0
        for (temp in locationList) {
            String_array.add(temp.name)
            // Matches on the id's string form, so a location with id 5 matches the saved "5".
            if(temp.id.toString()==selectedLocationID){
                selectedIndex=String_array.size-1
            }
        }
        val adapter = ArrayAdapter(this, R.layout.auto_complete_item, String_array)
        println(String_array)
        Location.adapter = adapter
        Location.setSelection(selectedIndex)
    }

    /**
     * Created in initRecyler, shown while a PDF downloads and hidden once progress reaches 100.
     */
    lateinit var loadingDialog: Dialog
    /**
     * position indexes list, the same list the adapter displays.
     */
    override fun onClicked(position: Int, type: Int) {
        // Passes the row's id, asset_id and AssetName to AddRequestActivity under request code 90;
        // `position` must be valid for `list`.
        if (type == Request_Request_CODE_ADD) {
            val intent = Intent(this, AddRequestActivity::class.java)
            intent.putExtra("id", list.get(position).id)
            intent.putExtra("asset_id", list.get(position).asset_id)
            intent.putExtra("asset",list.get(position).AssetName)
            startActivityForResult(intent, 90)
        }else if (type == Request_Request_CODE_PDF) {
            // Asks the server to generate the PDF for this request's id.
            val fileUrl =  BASE_URL+"index.php?r=Apiservicerequest/generatepdf&id="+list.get(position).id
            downloadFile(this@ServiceRequestListActivity,fileUrl, position)
        }
    }

    fun downloadFile(context: Context, url: String, position: Int) {
        loadingDialog.show()
        println("************************************************")
        println("downloadFile")
        println("File id " + url)
        val intent = Intent(context, DownloadService::class.java)
        intent.putExtra("url", url)
        // Handler() binds to the calling thread's looper, so the progress callbacks run on that
        // thread and can use the dialog.
        val receiver = DownloadReceiver(Handler(), object :DownloadReceiver.DownloadCallback {
            override fun onDownloadComplete(progress: Int,filename: String) {
                println("Downloading "+progress +"%")
                // Only 100 triggers the open; lower values are just logged. The file is expected
                // at cacheDir/filename.
                if (progress == 100) {
                    println("completed")
                    val file = File(cacheDir.toString())
                    println(file)
                    println("Name : "+filename)
                    val path=cacheDir.toString() + "/" +filename
                    // hide() keeps the dialog instance so the next download can show it again.
                    loadingDialog.hide()
                    OpenPdf(path)
                }
            }
        })
        intent.putExtra("receiver", receiver)
        println(" startService(intent)")
        startService(intent)
    }

    private fun OpenPdf(fileName:String) {
        val intent = Intent(Intent.ACTION_VIEW)
        // CLEAR_TOP is set first and READ_URI_PERMISSION is then added, which lets the viewer app
        // read the content URI.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.setType("application/pdf")
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val file = File(fileName)
        // The authority must match a FileProvider declared in the manifest whose paths cover
        // cacheDir; otherwise getUriForFile throws IllegalArgumentException.
        val contentUri = FileProvider.getUriForFile(this, "com.ixsalin.digitalog.fileprovider", file)
        intent.setDataAndType(contentUri, "application/pdf")
        try {
            // If no app can show PDFs, the exception is caught and nothing further happens.
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
        }
    }
}
