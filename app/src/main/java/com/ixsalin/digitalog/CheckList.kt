/*
 * Shows one equipment item's checklist, its last submitted answers and photos, and lets the user
 * take photos and submit a new daily checklist. onCreate reads the id and type extras and wires
 * the four RecyclerViews through initial. It then starts two independent network calls:
 * loadCheckList fills list and reveals the save button, and LoadPreviousAnswer fills list_prev and
 * imglist_prev. Camera photos return through onActivityResult, are written to a cache file and
 * uploaded, and the server's file name is stored on their gallery entry. saveCheckList sends list
 * and imglist together and closes the screen on a true status.
 */
package com.ixsalin.digitalog

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixsalin.digitalog.models.CheckListModel
import com.ixsalin.digitalog.models.DailyCheckList
import com.ixsalin.digitalog.models.ImageGallary
import com.ixsalin.digitalog.repos.AdapterCallback
import com.ixsalin.digitalog.repos.CheckListAdapter
import com.ixsalin.digitalog.repos.ChecklistAnswerAdapater
import com.ixsalin.digitalog.repos.ImageGalleryAdapter
import es.dmoral.toasty.Toasty
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class CheckList : AppCompatActivity(), AdapterCallback {
    var list: MutableList<CheckListModel> = mutableListOf()
    /**
     * Each adapter wraps the same list instance it is built with, so every list here is changed in
     * place with clear, add or remove followed by notifyDataSetChanged; assigning a new list to
     * the field would leave its adapter showing the old one.
     */
    var adapater = CheckListAdapter(list, this)

    var imglist: MutableList<ImageGallary> = mutableListOf()
    var imglist_prev: MutableList<ImageGallary> = mutableListOf()
    /**
     * imglist is both what this gallery shows and what saveCheckList submits.
     */
    var gallary_adapter = ImageGalleryAdapter(imglist, this)
    var gallary_adapter_prev = ImageGalleryAdapter(imglist_prev, this)

    /**
     * Matched in onActivityResult to recognise the camera result.
     */
    val CAMERA_REQUEST_CODE =  980
    var list_prev: MutableList<CheckListModel> = mutableListOf()
    var adapater_prev = ChecklistAnswerAdapater(list_prev, this)

    var Equipment_ID: String = ""
    var sub_category_id: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_list)
        // A missing extra becomes the text "null" through toString rather than an empty string.
        Equipment_ID = intent.getStringExtra("id").toString()
        sub_category_id = intent.getStringExtra("type").toString()
        initial()

         // This call and LoadPreviousAnswer run at the same time, and their replies may arrive in
         // either order.
         loadCheckList(sub_category_id)
        findViewById<Button>(R.id.saveButton).setOnClickListener {
            saveCheckList()
        }

        setTitle("Checklist " +intent.getStringExtra("name"))

        LoadPreviousAnswer()

    }

    private fun LoadPreviousAnswer() {

        val service = RfClient.create().loadLastAnswer(Equipment_ID)
        service.enqueue(object : Callback<DailyCheckList> {
            override fun onResponse(call: Call<DailyCheckList>, response: Response<DailyCheckList>) {
                findViewById<TextView>(R.id.textViewCheckDate).textAlignment = View.TEXT_ALIGNMENT_CENTER
                findViewById<TextView>(R.id.textViewCheckDate).text = "No Records found"
                // The default text is set before this line, so a missing body, which goes to the
                // empty onFailure, leaves "No Records found" on screen.
                val data = response.body() ?: return onFailure(call, HttpException(response))
                list_prev.clear()
                imglist_prev.clear()
                // Previous photos are shown only when there is at least one previous answer.
                if (data.answer.size >0 ) {
                    findViewById<TextView>(R.id.textViewCheckDate).textAlignment =
                        View.TEXT_ALIGNMENT_TEXT_END
                    findViewById<TextView>(R.id.textViewCheckDate).text = data.date
                    list_prev.addAll(data.answer)
                    imglist_prev.addAll(data.photo)
                }
                else {
                    findViewById<TextView>(R.id.textViewCheckDate).textAlignment =
                        View.TEXT_ALIGNMENT_CENTER
                    findViewById<TextView>(R.id.textViewCheckDate).text = "No Records found"
                }
                adapater_prev.notifyDataSetChanged()
                gallary_adapter_prev.notifyDataSetChanged()
            }

            override fun onFailure(call: Call<DailyCheckList>, t: Throwable) {

            }
        })
    }

    private fun saveCheckList() {

        // Sends the live list and imglist as they stand when Save is tapped, including the
        // placeholder gallery entry added in initial unless it was deleted.
        val chk_list: DailyCheckList = DailyCheckList("1",Equipment_ID , "",""
            ,list, imglist)

        // Disabled to stop a second submit. It is re-enabled only on failure, since a saved reply
        // closes the screen.
        findViewById<Button>(R.id.saveButton).isEnabled = false
        findViewById<ProgressBar>(R.id.progressbar1).visibility = View.VISIBLE
        val service = RfClient.create().saveChecklist(chk_list)
        service.enqueue(object : Callback<Status> {
            override fun onFailure(call: Call<Status>, t: Throwable) {
                Toasty.error(this@CheckList, "Error on Saving").show()
                findViewById<Button>(R.id.saveButton).isEnabled = true
                findViewById<ProgressBar>(R.id.progressbar1).visibility = View.GONE
            }

            // Retrofit calls this for any HTTP status, including error codes, which have no body.
            override fun onResponse(call: Call<Status>, response: Response<Status>) {
                // Both a missing body and a false status count as failure, so the button is
                // re-enabled and the user can retry.
                if (response.body()?.status != true) return onFailure(call, HttpException(response))
                Toasty.success(this@CheckList, "Checklist Saved").show()
                findViewById<ProgressBar>(R.id.progressbar1).visibility = View.GONE
                finish()
            }
        })
    }

    private fun initial() {
        findViewById<RecyclerView>(R.id.RecyclerView1).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.RecyclerView1).adapter = adapater

        findViewById<RecyclerView>(R.id.RecyclerViewImage).layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        // Because imglist already holds one entry, the first photo taken gets id 1 from
        // imglist.size, the next gets 2.
        imglist.add(ImageGallary(0, "" ) )
        findViewById<RecyclerView>(R.id.RecyclerViewImage).adapter = gallary_adapter
        gallary_adapter.notifyDataSetChanged()


        findViewById<RecyclerView>(R.id.RecyclerViewPrev).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.RecyclerViewPrev).adapter = adapater_prev
        adapater_prev.notifyDataSetChanged()

        findViewById<RecyclerView>(R.id.RecyclerViewPrevImg).layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.RecyclerViewPrevImg).adapter = gallary_adapter_prev
        gallary_adapter_prev.notifyDataSetChanged()

    }

    /**
     * The save button is made visible only after a successful load here; a failed or empty-bodied
     * reply just hides the progress bar.
     */
    private fun loadCheckList( type: String) {
        findViewById<ProgressBar>(R.id.progressbar1).visibility = View.VISIBLE
        
        val service = RfClient.create().loadChecklist(type)
        service.enqueue(object : Callback<List<CheckListModel>> {
            override fun onResponse(call: Call<List<CheckListModel>>, response: Response<List<CheckListModel>>) {
                findViewById<ProgressBar>(R.id.progressbar1).visibility = View.GONE
                val data = response.body() ?: return onFailure(call, HttpException(response))
                list.clear()
                list.addAll(data)
                adapater.notifyDataSetChanged()
                findViewById<Button>(R.id.saveButton).visibility = View.VISIBLE


            }

            override fun onFailure(call: Call<List<CheckListModel>>, t: Throwable) {
                findViewById<ProgressBar>(R.id.progressbar1).visibility = View.GONE
            }
        })
    }

    /**
     * Type 12 opens the camera and type 1223 asks to delete the gallery entry at position; any
     * other type is ignored.
     */
    override fun onClicked(position: Int, type: Int) {
        if ( type == 12) {
            // When permission is not yet granted this only shows the system prompt; the camera
            // opens on a later tap once permission is held.
            if (setupPermissions()) {
                val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                // With no app able to take a picture, the tap does nothing.
                if (takePictureIntent.resolveActivity(packageManager) != null) {
                    startActivityForResult(takePictureIntent, CAMERA_REQUEST_CODE)
                }
            }
        }
        else if (type == 1223) {
            deleteImageFromGallery(position)
        }
    }

    /**
     * position is the imglist index at tap time, and it is removed only if the user confirms.
     */
    private fun deleteImageFromGallery(position: Int) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Delete")
        builder.setMessage("Do you want to remove this image?")
        builder.setIcon(android.R.drawable.ic_dialog_alert)

        //performing positive action
        builder.setPositiveButton("Yes"){ dialogInterface, which ->
            imglist.removeAt(position)
            gallary_adapter.notifyDataSetChanged()
        }

        builder.setNegativeButton("No"){ dialogInterface, which ->
            dialogInterface.dismiss()
        }

        val dialog: AlertDialog = builder.create()
        // Not cancelable, so the dialog closes only through Yes or No.
        dialog.setCancelable(false)
        dialog.show()

    }

    override fun onActivityResult(
        requestCode: Int, resultCode: Int,
        data: Intent?
    ) {

        super.onActivityResult(requestCode, resultCode, data)

        // match the request code
        if (requestCode == CAMERA_REQUEST_CODE) {

            // A cancelled capture or an empty result adds nothing to the gallery.
            if (resultCode == Activity.RESULT_OK && data != null) {

                // the camera returns a thumbnail bitmap in the "data" extra
                val imageUri: Bitmap = data.extras!!.get("data") as Bitmap



                // Every photo is written to the same cache path, replacing the previous one.
                val filepath: String = saveToInternalStorage(imageUri)
                // create a file based on the absolute path
                val file: File = File(filepath)

                // Parsing the file into the RequestBody with image/* media type which accepts all types of images
                val requestBody: RequestBody = file.asRequestBody("image/*".toMediaTypeOrNull())
                // The server receives the image in the form field "upload", under the file's own
                // name.
                val multipart: MultipartBody.Part = MultipartBody.Part.createFormData("upload", file.name, requestBody)

                // The entry is added before the upload finishes, so the gallery shows it at once
                // with an empty name.
                val entry = ImageGallary(imglist.size , "")
                imglist.add(entry)
                gallary_adapter.notifyDataSetChanged()
                // Save stays disabled while the upload is in flight, so a submission does not go
                // out before the entry gets its file name.
                findViewById<Button>(R.id.saveButton).isEnabled = false

                RfClient.create().imageUpload(multipart).enqueue(object : Callback<Status> {
                    override fun onFailure(call: Call<Status>, t: Throwable) {
                        println("Image uploaded Failed");
                        findViewById<Button>(R.id.saveButton).isEnabled = true
                    }
                    override fun onResponse(call: Call<Status>, response: Response<Status>) {
                        // A missing body goes to onFailure, which re-enables Save and leaves the
                        // entry's name empty.
                        val status = response.body() ?: return onFailure(call, HttpException(response))
                        println("Image uploaded success");
                        if (status.status) {
                            val name = status.message
                            // The reply goes to the entry added for this photo, even when another
                            // photo was taken meanwhile.
                            entry.fileName = name
                            // The stored url is the server's file name under the dailychecklist
                            // folder, for example "dailychecklist/abc.png" for the name "abc.png".
                            entry.url = "dailychecklist/$name"
                            gallary_adapter.notifyDataSetChanged()
                        }
                        // Save is re-enabled even when the server reports a false status, and the
                        // entry then keeps its empty name.
                        findViewById<Button>(R.id.saveButton).isEnabled = true
                    }
                })
            }
        }
        else {


            // Any result other than the camera request code only shows this toast.
            Toast.makeText(
                this,
                "Unrecognized request code",
                Toast.LENGTH_SHORT
            ).show()

        }

    }



    /**
     * Writes the bitmap as PNG data, where the quality value 100 has no effect, into profile.jpg
     * in the cache directory. It returns that path whether or not the write succeeded.
     */
    private fun saveToInternalStorage( bitmapImage: Bitmap ): String {
        val cw = getBaseContext()
        val directory = cw.getCacheDir()
        val mypath = File(directory.path, "profile.jpg")

        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(mypath)
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos)
            println(directory.getAbsolutePath() + " Saved ")
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                fos!!.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        println(directory.getAbsolutePath())
        // Rebuilt from the cache directory, so it names the same file as mypath.
        return directory.getAbsolutePath() + "/profile.jpg"
    }

    private val TAG = "PermissionDemo"
    /**
     * Used only for the camera permission request in makeRequest.
     */
    private val RECORD_REQUEST_CODE = 1011

    /**
     * Returns true only when the camera permission is already granted. requestPermissions is
     * asynchronous, so a first request always returns false here.
     */
    fun setupPermissions(): Boolean {
        var hasPermission = false
        var permission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)

        if (permission != PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "Permission to record denied")
            makeRequest()
        }
        else {
            hasPermission = true
        }
        return hasPermission
    }

    private fun makeRequest() {
        ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.CAMERA), RECORD_REQUEST_CODE)
    }

}
