/*
 * Picks the first screen from two stored flags, starts it and finishes at once, so this activity
 * never stays in the back stack.
 */
package com.taltarel.activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.util.getPreferenceString
import com.taltarel.mingle.TaltaRelActivity

/**
 * Start of the app: the board once signed in, sign-in once the intro was seen, else the intro.
 */
class LauncherActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val next = when {
            // is_login is checked first, and only the exact value "Y" counts. logoutAndRedirect
            // clears it but keeps is_intro, so a signed-out user lands on sign-in rather than the
            // intro.
            getPreferenceString(this, "is_login") == "Y" -> TaltaRelActivity::class.java
            getPreferenceString(this, "is_intro") == "Y" -> SignInActivity::class.java
            else -> IntroActivity::class.java
        }
        startActivity(Intent(this, next))
        finish()
    }
}
