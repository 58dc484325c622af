/*
 * Shows the main menu and wires two cards to other screens: the package card opens
 * PackingBrandActivity and the IMS card opens ImsTypeActivity.
 */
package com.ixsalin.digitalog

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

class SOPMainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        SetMenuClick()

    }

    /**
     * Must run after setContentView, since findViewById looks the cards up in that layout; each
     * tap starts a new screen without finishing this one.
     */
    private fun SetMenuClick() {

        var packageCard : CardView = findViewById(R.id.card_ic_package)

        packageCard.setOnClickListener {

            var intent = Intent(this, PackingBrandActivity::class.java)
            startActivity(intent)

        }

        var imsCard : CardView = findViewById(R.id.card_ims_display)

        imsCard.setOnClickListener {

            var intent = Intent(this, ImsTypeActivity::class.java)
            startActivity(intent)

        }

    }

}
