/*
 * Collects a new service request: the user picks an asset and employees, chooses a country and
 * location, types details and may attach camera photos, then the request is posted to the backend.
 * The picker screens and the camera are started for a result, and their replies come back through
 * onActivityResult, which fills selectedAssetID, selectEmp and imglist. The spinners set
 * selectedCountryID and selectedLocationID and store them in default preferences, so the next
 * visit preselects them. Each photo is uploaded as soon as it is taken, and only the file names
 * the server returns are joined into the saved request.
 */
package com.ixsalin.digitalog

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.whytecreations.famuzz.utils.defaultPrefs
import co.whytecreations.famuzz.utils.get
import co.whytecreations.famuzz.utils.set

import com.ixsalin.digitalog.database.Hardcode
import com.ixsalin.digitalog.models.CountryModel
import com.ixsalin.digitalog.models.EmployeeModel
import com.ixsalin.digitalog.models.ImageGallary
import com.ixsalin.digitalog.models.LocationModel
import com.ixsalin.digitalog.models.SaveServiceRequest
import com.ixsalin.digitalog.models.ServiceRequesSavetModel
import com.ixsalin.digitalog.models.ServiceRequestDetailsModel
import com.ixsalin.digitalog.repos.AdapterCallback
import com.ixsalin.digitalog.repos.ImageGalleryAdapter
import com.ixsalin.digitalog.repos.NEW_REQUEST_EMPLOYEE_SELECT
import com.ixsalin.digitalog.repos.SelectedEmployeeAdapter
import com.ixsalin.digitalog.utl.CountryFlags
import com.google.gson.GsonBuilder

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Request codes that onActivityResult and the permission request tell apart; the employee picker
 * is started with the literal 89, which no constant matches, so its reply lands in the final else
 * branch of onActivityResult.
 */
val NEW_REQUEST_FOR_ASSET=987
val CAMERA_REQUEST_CODE=1011
val RECORD_REQUEST_CODE=1012

class NewRequestActivity : AppCompatActivity(),AdapterCallback {
    /**
     * Zero stands for no country; SaveRequestValidate rejects it.
     */
    var selectedCountryID :Int =0
    val countryList: MutableList<CountryModel> = mutableListOf<CountryModel>()
    val locationList: MutableList<LocationModel> = mutableListOf<LocationModel>()
    var selectEmp: MutableList<EmployeeModel> = mutableListOf<EmployeeModel>()
    /**
     * The adapter shares the selectEmp list itself, so every change to the list needs
     * notifyDataSetChanged; row taps come back through onClicked.
     */
    var adapterselectEmp = SelectedEmployeeAdapter(selectEmp, this)
    var imglist: MutableList<ImageGallary> = mutableListOf<ImageGallary>()
    /**
     * Shares imglist in the same way; taps on an image reach onClicked with a type other than
     * NEW_REQUEST_EMPLOYEE_SELECT.
     */
    var gallary_adapter = ImageGalleryAdapter(imglist, this)
    /**
     * An empty string means nothing chosen; SaveRequestValidate checks both IDs this way.
     */
    var selectedLocationID :String=""
    var selectedAssetID :String=""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_request)
        loadDefault()
        init()
    }
    private fun init(){
        findViewById<TextView>(R.id.employee_select).setOnClickListener{
            var intent = Intent(this,EmployeeSelectActivity::class.java)
            // Asks the picker for several employees; they come back as a JSON array under
            // "listJson".
            intent.putExtra("MULTI","Y")
            startActivityForResult(intent,89)
        }
        findViewById<RecyclerView>(R.id.EmployeeSelect).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.EmployeeSelect).adapter = adapterselectEmp
        findViewById<TextView>(R.id.TextViewassetLabel).setOnClickListener{
            showAssetDialog()

        }
        findViewById<TextView>(R.id.TextViewasset).setOnClickListener{
            showAssetDialog()
        }
        findViewById<Button>(R.id.saveButton).setOnClickListener{
            SaveRequest()
        }
        findViewById<TextView>(R.id.AddDocument).setOnClickListener{
            // When the camera permission is missing, this only asks for it and the tap starts
            // nothing, so the user has to tap again after granting it.
            var permission=setupPermissions()
            if(permission){
                val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                // Starts the camera only if some app can handle the capture intent; otherwise the
                // tap has no effect.
                if (takePictureIntent.resolveActivity(this.packageManager) != null) {
                    startActivityForResult(takePictureIntent, CAMERA_REQUEST_CODE)
                }
            }
        }
        findViewById<RecyclerView>(R.id.RecyclerViewImage).layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.RecyclerViewImage).adapter = gallary_adapter
        gallary_adapter.notifyDataSetChanged()

    }

    private fun SaveRequest(){
        if(SaveRequestValidate()){

            // Joins the employee ids with commas and no leading comma, e.g. ids 4 and 7 give
            // "4,7".
            var tempAssignTo :String =""
            for(emp in selectEmp){
                tempAssignTo +=(if (tempAssignTo.length>0) "," else "") +emp.id
            }


            var preferences = defaultPrefs(this)
            // The logged-in user from preferences, with "1" when no user_id is stored.
            var empID :String= preferences.get("user_id", "1").toString()
            var serviceRequesSaveModel = ServiceRequesSavetModel(
                selectedCountryID.toString(),
                selectedLocationID,
                selectedAssetID,
                tempAssignTo
            )
            // Joins the server-side file names from earlier uploads in the same comma form.
            var tempImg:String=""
            for(img in imglist){
                tempImg +=(if (tempImg.length>0) "," else "") +img.fileName
            }

            var requestDeatils :String = findViewById<EditText>(R.id.RequestDeatils).text.toString()
            var serviceRequestDetailsModel = ServiceRequestDetailsModel(
                "",
                selectedAssetID,
                requestDeatils,
                tempImg,
                empID

            )
            var saveServiceRequest = SaveServiceRequest(
                serviceRequesSaveModel,
                serviceRequestDetailsModel
            )
            // Disabled to prevent duplicate submissions; it is re-enabled only in onFailure, which
            // also takes an error reply or a refusal, while a successful save finishes the activity.
            findViewById<Button>(R.id.saveButton).setEnabled(false)
            RfClient.create().saveServiceRequest(saveServiceRequest)
                .enqueue(object : Callback<Status> {
                    override fun onFailure(call: Call<Status>, t: Throwable) {
                        Toast.makeText(this@NewRequestActivity,"Error in saving", Toast.LENGTH_SHORT).show()
                        findViewById<Button>(R.id.saveButton).setEnabled(true)
                    }
                    override fun onResponse(
                        call: Call<Status>,
                        response: Response<Status>
                    ) {
                        // A reply without a body, such as an error status, is routed into
                        // onFailure as an HttpException, so the toast shows and the button is
                        // enabled again.
                        var status = response.body() ?: return onFailure(call, HttpException(response))
                        if(status.status){
                            Toast.makeText(this@NewRequestActivity,
                                status.message+"# Service Requested Saved", Toast.LENGTH_SHORT).show()
                            finish()
                        }else{
                            // A false status also goes through onFailure, which shows only the
                            // generic toast, not this message.
                            onFailure(call, Throwable(status.message))
                        }

                    }
                })


        }
    }

    /**
     * Checks the asset, the employees, the country and the location in that order and stops at the
     * first gap, so only one toast shows; with no asset and no employee, only "Select Asset"
     * appears.
     */
    private fun SaveRequestValidate():Boolean{
        var success :Boolean =true
        if(selectedAssetID.length == 0){
            success=false
            Toast.makeText(this,"Select Asset", Toast.LENGTH_SHORT).show()
        }
        if(success && selectEmp.size==0){
            success =false
            Toast.makeText(this,"Select Employee", Toast.LENGTH_SHORT).show()
        }
        if(success && selectedCountryID==0){
            success =false
            Toast.makeText(this,"Select Country", Toast.LENGTH_SHORT).show()
        }
        if(success && selectedLocationID.length ==0) {
            success = false
            Toast.makeText(this, "Select Location", Toast.LENGTH_SHORT).show()
        }
        return success
    }

    private fun showAssetDialog(){
        var intent = Intent(this,AssetSelectActivity::class.java)
        startActivityForResult(intent, NEW_REQUEST_FOR_ASSET)
    }
    private fun  loadDefault(){
        addCountrySpinner()
    }
    private fun addCountrySpinner(){
        val context: Context = this
        // Restores the last chosen country and location from preferences before the spinners are
        // built, so they can be preselected.
        if(!defaultPrefs(context).get("country_id", 0).equals(null)){
            selectedCountryID = defaultPrefs(context).get("country_id", 0)!!
            selectedLocationID= defaultPrefs(context).get("location_id", "").toString()
        }

        val country = this.resources.configuration.locale.country
        countryList.addAll(Hardcode.getCountry())
        var countriesList: MutableList<String> = mutableListOf<String>()
        var selectedPos = 0

        // Position 0 is a placeholder, so spinner position n maps to countryList[n - 1].
        countriesList.add(0, "Select Country")
        for (ctry in countryList){
            countriesList.add(CountryFlags.getCountryFlagByCountryCode(ctry.code)+" "+ctry.name)

            if(ctry.id == selectedCountryID){
                // Records the spinner position of the saved country, e.g. the saved id matching
                // the third country gives position 3.
                selectedPos= countriesList.size-1
            }
        }
        val adapter =
            ArrayAdapter<String>(
                context,
                R.layout.auto_complete_item, countriesList
            );
        println(countriesList)
        findViewById<Spinner>(R.id.Country).adapter = adapter
        findViewById<Spinner>(R.id.Country).setSelection(selectedPos)
        findViewById<Spinner>(R.id.Country).onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Undoes the placeholder shift; position 0 gives -1, which resets the country to
                // 0.
                var selPosition = position -1
                if(selPosition>=0){
                    selectedCountryID=countryList.get(selPosition).id
                    val selcnty = "Country " + countryList.get(selPosition).name
                    println(selcnty)

                }else{
                    selectedCountryID=0
                }
                set(defaultPrefs(this@NewRequestActivity),"country_id",selectedCountryID)
                // Rebuilds the locations for the new country; the stored location stays selected
                // only if its id is in the new list, otherwise the placeholder is selected.
                loadLocationSpinner()

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                selectedCountryID=0
                set(defaultPrefs(this@NewRequestActivity),"country_id",0)
                loadLocationSpinner()
            }
        }
        findViewById<Spinner>(R.id.Location).onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                var selPosition = position -1
                if(selPosition>=0){
                    // Location ids are kept as text, matching the text comparison in
                    // loadLocationSpinner.
                    selectedLocationID=locationList.get(selPosition).id.toString()
                    val selLct = "Location " + locationList.get(selPosition).name
                    println(selLct)

                }else{
                    selectedLocationID=""
                }
                set(defaultPrefs(this@NewRequestActivity),"location_id",selectedLocationID)

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                selectedLocationID=""
                set(defaultPrefs(this@NewRequestActivity),"location_id",selectedLocationID)
            }
        }
        // Fills the location spinner once for the restored country, before the user changes
        // anything.
        loadLocationSpinner()

    }
    private fun loadLocationSpinner(){
        // Cleared before refilling so that each spinner position minus one still indexes
        // locationList.
        locationList.clear()
        locationList.addAll(Hardcode.getLocation(selectedCountryID))
        var locationNamesList: MutableList<String> = mutableListOf<String>()
        var selectedPos = 0
        locationNamesList.add(0, "Select Location")
        for (lct in locationList){
            locationNamesList.add( lct.name)

            if(lct.id.toString() == selectedLocationID){
                selectedPos= locationNamesList.size-1
            }
        }
        val adapter =
            ArrayAdapter<String>(
                this@NewRequestActivity,
                R.layout.auto_complete_item, locationNamesList
            );
        println(locationNamesList)
        findViewById<Spinner>(R.id.Location).adapter = adapter

        findViewById<Spinner>(R.id.Location).setSelection(selectedPos)

    }

    private val TAG = "PermissionDemo"
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == NEW_REQUEST_FOR_ASSET) {

            if (resultCode == Activity.RESULT_OK) {
                // A confirmed pick stores the asset id and shows its fields joined by dashes, e.g.
                // "A1", "Van", "Unit", "Car" give "A1-Van-Unit-Car".
                selectedAssetID=data?.getStringExtra("id").toString()
                var assetDesc=data?.getStringExtra("Vehicle_num").toString()
                assetDesc +="-"+data?.getStringExtra("description")
                assetDesc +="-"+data?.getStringExtra("name")
                assetDesc +="-"+data?.getStringExtra("type")
                findViewById<TextView>(R.id.TextViewasset).setText(assetDesc)


            }else{
                // A cancelled pick clears any earlier asset, so validation asks for one again.
                selectedAssetID=""
                findViewById<TextView>(R.id.TextViewasset).setText("")
            }
        }else
        if (requestCode == CAMERA_REQUEST_CODE) {
            // Only the small preview Bitmap that the capture intent returns under "data" is used.
            if (resultCode == Activity.RESULT_OK  && data != null) {

                val extras = data!!.extras
                val imageBitmap = extras!!["data"] as Bitmap

                // Every photo is written to the same cache file, replacing the previous one,
                // before it is uploaded.
                val imagePath = saveToInternalStorage(imageBitmap)
                var actualimage= File(imagePath)
                val requestBody = actualimage.asRequestBody("image/*".toMediaTypeOrNull())
                // MultipartBody.Part is used to send also the actual file name
                val multiPartImage = MultipartBody.Part.createFormData("upload", actualimage.name, requestBody)
                // Save stays disabled while the upload runs, so the request is not sent before the
                // file name arrives.
                findViewById<Button>(R.id.saveButton).setEnabled(false);
                RfClient.create().fileUpload(multiPartImage)
                    .enqueue(object : Callback<Status> {
                        override fun onFailure(call: Call<Status>, t: Throwable) {
                            println("Image uploaded Failed")
                            findViewById<Button>(R.id.saveButton).setEnabled(true)
                        }
                        override fun onResponse(
                            call: Call<Status>,
                            response: Response<Status>
                        ) {
                            var status = response.body() ?: return onFailure(call, HttpException(response))
                            println("Image uploaded success")
                            if(status.status){
                                // On success the server's message is the stored file name, and
                                // that name is what SaveRequest joins later.
                                var imgFileName = status.message
                                var path = "upload/service_request/"+imgFileName
                                println(path)
                                findViewById<RecyclerView>(R.id.RecyclerViewImage).visibility = RecyclerView.VISIBLE
                                // The id is the list size before adding, so the first image gets
                                // 0.
                                imglist.add(ImageGallary(imglist.size,imgFileName,path))
                                gallary_adapter.notifyDataSetChanged()

                            }
                            // Enabled again after any reply with a body, even one with a false
                            // status, which adds no image.
                            findViewById<Button>(R.id.saveButton).setEnabled(true)
                        }
                    })

            }


        }else{
            // Any other request code is read as the employee reply. If the picker sends no data,
            // the text "null" parses to null and orEmpty turns it into an empty list.
            var empStr=data?.getStringExtra("listJson").toString()
            var gsonOb = GsonBuilder().create();
            var empArray =
                gsonOb.fromJson(empStr, Array<EmployeeModel>::class.java).orEmpty().toList()
            println(empArray)
            // New picks are appended to the employees already chosen rather than replacing them.
            selectEmp.addAll(empArray)
            adapterselectEmp.notifyDataSetChanged()

        }



    }



    /**
     * Writes the bitmap as PNG, at a quality that PNG ignores, into the file profile.jpg in
     * cacheDir, and returns that path even when writing failed.
     */
    private fun saveToInternalStorage(bitmapImage: Bitmap): String? {

        val cw = getBaseContext()
        // the image is written to the app's cache directory
        val directory: File = File(cw.cacheDir.path)
        val mypath = File(directory, "profile.jpg")
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(mypath)

            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos)
            println(directory.absolutePath + " Saved ")
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                fos!!.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        println(directory.absolutePath)
        return directory.absolutePath + "/profile.jpg"
    }

    /**
     * The type tells the adapters apart: an employee row is removed at once if its position is
     * still in range, and any other type is treated as an image, which is removed only after the
     * user confirms.
     */
    override fun onClicked(position: Int, type: Int) {
        println("**onClicked***")
        if(type == NEW_REQUEST_EMPLOYEE_SELECT){
            if(selectEmp.size >position){
                selectEmp.removeAt(position)
                adapterselectEmp.notifyDataSetChanged()
            }

        }else{
            deleteImageFromGallery(position)
        }
    }


    /**
     * Returns true only when the camera permission is already granted; otherwise it requests the
     * permission and returns false.
     */
    fun setupPermissions():Boolean {
        val permission = ContextCompat.checkSelfPermission(this,
            Manifest.permission.CAMERA)

        if (permission != PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "Permission to record denied")
            makeRequest()
            return false
        }else{
            return true
        }
    }
    private fun makeRequest() {
        // The permission result is not handled in this class, which is why the caller leaves the
        // user to tap again.
        ActivityCompat.requestPermissions(this,
            arrayOf(Manifest.permission.CAMERA),
            RECORD_REQUEST_CODE)
    }

    private fun deleteImageFromGallery(position:Int){
        val dialogBuilder = AlertDialog.Builder(this)
        with(dialogBuilder) {
            setTitle("Delete")
            setMessage("Do you want to remove this image?")
            setIcon(android.R.drawable.ic_dialog_alert)
            // Removes the image at the position captured when the dialog opened.
            setPositiveButton("Yes") { dialogInterface, which ->
                imglist.removeAt(position)
                gallary_adapter.notifyDataSetChanged()
            }
            setNegativeButton("No") { dialogInterface, which ->
                dialogInterface.dismiss()
            }
            val alertDialog = dialogBuilder.create()
            // Made non-cancelable, so the dialog closes only through Yes or No.
            alertDialog.setCancelable(false)
            alertDialog.show()

        }
    }

}
