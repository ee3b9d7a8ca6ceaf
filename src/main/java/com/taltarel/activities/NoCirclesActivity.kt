/*
 * Shows a single button that opens SelectCirclesActivity with the type extra set to is_interest.
 */
package com.taltarel.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.taltarel.R

/**
 * Shown after sign-in or the first choice of interests while the user is in no circle yet.
 */
class NoCirclesActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_no_circles)

        findViewById<View>(R.id.btn_select_circles).setOnClickListener {
            // "is_interest" is the first choice of circles: a successful submit saves is_circle
            // and goes on to MyCirclesActivity.
            val intent = Intent(this, SelectCirclesActivity::class.java)
            intent.putExtra("type", "is_interest")
            // This activity is not finished, so Back from the selection screen returns here.
            startActivity(intent)
        }
    }
}
