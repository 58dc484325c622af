/*
 * Screen for attaching details and camera photos to a service request, then saving them to a
 * backend. The asset id, the asset name and the request id come from the launching intent. Each
 * photo is captured by the camera app, written to a cache file, uploaded at once, and its
 * server-side name is appended to imglist, which the horizontal gallery shows. Saving joins those
 * names into one comma-separated string and sends it with the typed details and the stored user
 * id. The save button is disabled while any network call is pending, and both callbacks re-enable
 * it.
 */
package com.ixsalin.digitalog

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.whytecreations.famuzz.utils.defaultPrefs

import com.ixsalin.digitalog.models.ImageGallary
import com.ixsalin.digitalog.models.ServiceRequestDetailsModel
import com.ixsalin.digitalog.repos.AdapterCallback
import com.ixsalin.digitalog.repos.ImageGalleryAdapter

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
 * Also serves as the gallery adapter's callback, so taps on an image arrive in onClicked.
 */
class AddRequestActivity : AppCompatActivity(), AdapterCallback {
    var selectedAssetID = ""
    var selectedRequestID = ""

    /**
     * Holds the images uploaded so far; the adapter shares this same list object, so changes show
     * after a notify call.
     */
    var imglist = mutableListOf<ImageGallary>()
    var gallary_adapter = ImageGalleryAdapter(imglist, this)

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_request)
        title = "Add Request"
        // A missing extra gives null, and toString() turns it into the text "null" rather than
        // throwing.
        selectedAssetID = intent.getStringExtra("asset_id").toString()
        val assetName = findViewById<TextView>(R.id.TextViewAssetName)
        assetName.text = intent.getStringExtra("asset").toString()
        selectedRequestID = intent.getStringExtra("id").toString()

        findViewById<View>(R.id.AddDocument).setOnClickListener {
            // Without camera permission this tap only asks for it and opens nothing; the user must
            // tap again after granting.
            if (setupPermissions()) {
                val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                // Skips the launch when no app can handle the capture intent, which would
                // otherwise throw.
                if (takePictureIntent.resolveActivity(packageManager) != null) {
                    startActivityForResult(takePictureIntent, CAMERA_REQUEST_CODE)
                }
            }
        }

        findViewById<View>(R.id.saveButton).setOnClickListener { v ->
            saveRequest()
        }

        init()
    }

    private fun init() {
        val recyclerView = findViewById<RecyclerView>(R.id.RecyclerViewImage)
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        recyclerView.adapter = gallary_adapter
        gallary_adapter.notifyDataSetChanged()
    }

    private fun saveRequest() {

        // Nothing is sent unless the details field is non-empty.
        if (isValidate()) {
            var fileNameList = ""
            for (link in imglist) {
                // Joins the names with commas, for example "a.png" and "b.png" give "a.png,b.png";
                // with no images the string stays empty.
                fileNameList += (if (fileNameList.isNotEmpty()) "," else "") + link.fileName
            }

            val prefs : SharedPreferences = defaultPrefs(this)
            // Falls back to "1" when no user id has been stored.
            val userID = prefs.getString("user_id", "1").toString()

            val edtTxtDetails = findViewById<EditText>(R.id.EditTextdetails)
            val details = edtTxtDetails.text.toString()
            val saveServiceRequestDetailsModel = ServiceRequestDetailsModel(selectedRequestID,selectedAssetID,details,fileNameList,
                userID
            )
            val btnSave = findViewById<Button>(R.id.saveButton)
            // Blocks repeat submissions until one of the callbacks runs.
            btnSave.isEnabled = false
            RfClient.create().saveServiceRequestDetails(saveServiceRequestDetailsModel).enqueue(object : Callback<Status> {
                override fun onFailure(call: Call<Status>, t: Throwable) {
                    Toast.makeText(this@AddRequestActivity, "Failed to saved detials", Toast.LENGTH_SHORT).show()
                    val btnSave = findViewById<Button>(R.id.saveButton)
                    btnSave.isEnabled = true
                }

                override fun onResponse(call: Call<Status>, response: Response<Status>) {
                    val status: Status? = response.body()
                    // A missing body gives a null status and is treated as a failure, as is a
                    // false flag.
                    if (status?.status == true) {
                        Toast.makeText(this@AddRequestActivity, "Request Details Saved", Toast.LENGTH_SHORT).show()
                        // Closes the screen only on a confirmed save; on failure the entered data
                        // stays for another try.
                        finish()
                    } else {
                        Toast.makeText(this@AddRequestActivity, "Failed to saved detials", Toast.LENGTH_SHORT).show()
                    }
                    val btnSave = findViewById<Button>(R.id.saveButton)
                    btnSave.isEnabled = true
                }

            })

        }
    }

    /**
     * Only length is checked, so details made of spaces pass.
     */
    private fun isValidate(): Boolean {
        val edtTxtDetails = findViewById<EditText>(R.id.EditTextdetails)
        val details = edtTxtDetails.text.toString().length

        if (details == 0) {
            Toast.makeText(this, "Details is empty", Toast.LENGTH_SHORT).show()
            return false
        }

        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Calls with other request codes, or a cancelled capture, are ignored.
        if (requestCode == CAMERA_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                val extras = data.extras
                // Without an output location, the camera app returns only a small thumbnail bitmap
                // in the "data" extra.
                val imageBitmap = extras!!["data"] as Bitmap
                val uri = saveToInternalStorage(imageBitmap)
                val file = File(uri)
                val requestFile = file.asRequestBody("image/*".toMediaTypeOrNull())
                // The server receives the file under the form field "upload".
                val fileUpload = MultipartBody.Part.createFormData(
                    "upload", file.name,
                    requestFile
                )
                val btnSave = findViewById<Button>(R.id.saveButton)
                // Prevents saving while the upload is pending, since its file name is not yet in
                // imglist.
                btnSave.isEnabled = false
                RfClient.create().fileUpload(fileUpload).enqueue(object : Callback<Status> {
                    override fun onFailure(call: Call<Status>, t: Throwable) {
                        println("Image uploaded Failed")
                        val btnSave = findViewById<Button>(R.id.saveButton)
                        btnSave.isEnabled = true
                    }

                    override fun onResponse(call: Call<Status>, response: Response<Status>) {
                        // A response without a body is handled as a failure, which re-enables the
                        // save button.
                        val returnData = response.body() ?: return onFailure(call, HttpException(response))
                        println("Image uploaded success")
                        if (returnData.status) {
                            // The server's message is taken as the stored file name and is what
                            // later goes into the save request.
                            val newFileName = returnData.message
                            val fileNameUri = "upload/service_request/$newFileName"
                            println(fileNameUri)
                            val recyclerView = findViewById<RecyclerView>(R.id.RecyclerViewImage)
                            recyclerView.visibility = View.VISIBLE
                            // The new entry's id is the list size before adding, for example 2 for
                            // the third image.
                            imglist.add(ImageGallary(imglist.size, newFileName, fileNameUri))
                            gallary_adapter.notifyDataSetChanged()
                        }

                        val btnSave = findViewById<Button>(R.id.saveButton)
                        btnSave.isEnabled = true
                    }

                })
            }
        }
    }

    /**
     * Returns true only when the camera permission is already granted; otherwise it starts the
     * permission request and returns false.
     */
    fun setupPermissions(): Boolean {
        val permission = ContextCompat.checkSelfPermission(this,
            Manifest.permission.CAMERA)

        if (permission != PackageManager.PERMISSION_GRANTED) {
            Log.i("h", "Permission to record denied")
            makeRequest()
            return false
        }
        return true
    }

    private fun makeRequest() {
        ActivityCompat.requestPermissions(this,
            arrayOf(Manifest.permission.CAMERA),
            RECORD_REQUEST_CODE)
    }

    private fun saveToInternalStorage(bitmapImage: Bitmap): String {
        val directory = baseContext.cacheDir
        // The same cache file is reused, so each capture overwrites the previous one.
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
        // Builds the path by hand instead of using mypath, and it is returned even if the write
        // failed.
        return directory.absolutePath + "/profile.jpg"
    }

    /**
     * The type argument is not used; any tap on an image asks whether to delete it.
     */
    override fun onClicked(position: Int, type: Int) {
        println("**onClicked***")
        deleteImageFromGallery(position)
    }

    private fun deleteImageFromGallery(position: Int) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Delete")
        builder.setMessage("Do you want to remove this image?")
        builder.setIcon(android.R.drawable.ic_dialog_alert)
        builder.setPositiveButton("Yes") { dialog, which ->
            imglist.removeAt(position)
            gallary_adapter.notifyDataSetChanged()
        }

        builder.setNegativeButton("No") { dialog, which ->
            dialog.dismiss()
        }
        val alertDialog = builder.create()
        // Not cancelable, so the dialog closes only through Yes or No.
        alertDialog.setCancelable(false)
        alertDialog.show()
    }
}
