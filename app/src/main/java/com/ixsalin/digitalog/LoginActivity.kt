/*
 * Signs a user in: a button click checks that both fields hold at least two characters, then sends
 * them asynchronously through the Retrofit service from RfClient. A reply with status "1" stores
 * the user id, display name and permission flags in default preferences and opens
 * MainscreenActivity. Any other status, an empty body or a connection failure shows an error toast
 * instead. The button is disabled while the request is pending and enabled again on every outcome,
 * so the user can retry.
 */
package com.ixsalin.digitalog

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import co.whytecreations.famuzz.utils.defaultPrefs
import co.whytecreations.famuzz.utils.set

import com.ixsalin.digitalog.models.UserPermission

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginActivity : AppCompatActivity() {
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        
        findViewById<Button>(R.id.login_button).setOnClickListener {
            onLoginButtonClick()
        }
    }

    // Fills the login form with sample credentials for manual testing.
    private fun testLogin() {
        val editTextUsername = findViewById<EditText>(R.id.editTextUsername)
        val editTextPassword = findViewById<EditText>(R.id.editTextPassword)

        editTextUsername.setText("sampleuser")
        editTextPassword.setText("PASSWORD_PLACEHOLDER")

        
    }

    /**
     * Disabling the button before enqueueing stops a second tap from sending a duplicate request
     * while one is pending; each callback path turns it back on.
     */
    private fun onLoginButtonClick(){
        if (validateLogin()){
            findViewById<Button>(R.id.login_button).isEnabled = false
            val model = RfClient.create()
            val call = model.login(
                findViewById<EditText>(R.id.editTextUsername).text.toString(),
                findViewById<EditText>(R.id.editTextPassword).text.toString(),
            )

            call.enqueue(object : Callback<LoginResponse> {
                override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                        Toasty.error(this@LoginActivity, "Error on Connecting. Please try again.", Toast.LENGTH_LONG).show()
                        findViewById<Button>(R.id.login_button).isEnabled = true
                    }

                override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                    val res = response.body()
                    // A missing body makes res?.status null, whose toString() is "null", so it
                    // falls into the failure branch instead of throwing; reaching the "1" branch
                    // means res is non-null, which is why res!! below cannot fail.
                    when (res?.status.toString()) {
                        "1" ->{
                            loginSuccess(res!!)
                        }
                        else -> {
                            Toasty.error(this@LoginActivity, "Login Failed. Invalid Username/Password", Toast.LENGTH_LONG).show()
                            findViewById<Button>(R.id.login_button).isEnabled = true
                        }
                    }
                }
            })
        }
    }

    /**
     * Saves the session before navigating and clears both fields, so coming back to this screen
     * shows an empty form; this activity is not finished.
     */
    private fun loginSuccess(loginRes: LoginResponse){
        SettingLogin(loginRes)
        findViewById<Button>(R.id.login_button).isEnabled = true

        Toasty.success(this, "Login Success", Toast.LENGTH_LONG).show()

        val mainIntent = Intent(this@LoginActivity, MainscreenActivity::class.java)
        findViewById<EditText>(R.id.editTextUsername).text.clear()
        findViewById<EditText>(R.id.editTextPassword).text.clear()
        startActivity(mainIntent)
    }


    /**
     * Gathers every error into one toast, e.g. a one-character username and an empty password give
     * "Invalid Username. Invalid Password. "; exactly two characters pass.
     */
    private fun validateLogin(): Boolean{
        var isSuccess = true
        var errMsg = ""
        if (findViewById<EditText>(R.id.editTextUsername).text.length < 2){
            errMsg += "Invalid Username. "
            isSuccess = false
        }

        if (findViewById<EditText>(R.id.editTextPassword).text.length < 2){
            errMsg += "Invalid Password. "
            isSuccess = false
        }

        if(!isSuccess){
            Toasty.error(this, errMsg, Toast.LENGTH_LONG).show()
        }

        findViewById<Button>(R.id.login_button).isEnabled = true
        return isSuccess
    }

    /**
     * A null response writes nothing; each value goes under its own key, and the permission keys
     * repeat the UserPermission field names.
     */
    private fun SettingLogin(loginRes: LoginResponse?){

        if (loginRes != null) {
            defaultPrefs(this)["user_id"] = loginRes.userId
            defaultPrefs(this)["name"] = loginRes.displayName
            val permit: UserPermission = loginRes.permission

            defaultPrefs(this)["employee_listing_menu"] = permit.employee_listing_menu
            defaultPrefs(this)["assets_listing_menu"] = permit.assets_listing_menu
            defaultPrefs(this)["assets_menu"] = permit.assets_menu
            defaultPrefs(this)["servicerequest_add"] = permit.servicerequest_add
            defaultPrefs(this)["servicerequest_edit"] = permit.servicerequest_edit
            defaultPrefs(this)["packaging_menu"] = permit.packaging_menu
            defaultPrefs(this)["packaging_list"] = permit.packaging_list
            defaultPrefs(this)["update_inspection"] = permit.update_inspection
            defaultPrefs(this)["inspection_add"] = permit.inspection_add
        }


    }

}
