/*
 * Builds a list of settings rows for either privacy or notification preferences and hands it to
 * PrivacySettingsAdapter. The "type" intent extra picks the mode: a missing, empty or "null" extra
 * keeps the default "is_privacy", and any other value other than "is_privacy" selects the
 * notification list. Each row pairs a display string, a type key and a status read with
 * getPreferenceString from a key that is the type prefixed with "p_" for privacy or "n_" for
 * notifications. The adapter receives the same type and the coordinator layout along with the
 * list.
 */
package com.taltarel.settings

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.taltarel.R
import com.taltarel.models.SettingsModel

import app.mingle.list.PrivacySettingsAdapter
import app.util.getPreferenceString

class PrivacySettingsActivity : AppCompatActivity() {
    lateinit var coordinatorLayout: CoordinatorLayout
    lateinit var tvTitle: AppCompatTextView
    lateinit var recyclerView: RecyclerView
    /**
     * Filled only in onCreate and passed by reference to the adapter, so the adapter works on this
     * same list.
     */
    val settingsList = ArrayList<SettingsModel>()
    /**
     * Stays "is_privacy" unless the intent extra supplies a usable replacement.
     */
    var type: String = "is_privacy"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_settings)
        // set the top toolbar
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.title = ""
        // get type from bundle
        val b: Bundle? = intent.extras
        if (b != null) {
            // The local val shadows the field, which is why the assignment below needs this.type.
            val type = b.getString("type")
            // An extra of "", "null" or "NULL" is ignored, so the default privacy mode stays in
            // effect.
            if (type != null && type.length > 0 && !type.equals("null", true)) {
                this.type = type
            }
        }
        tvTitle = findViewById(R.id.tv_title)
        recyclerView = findViewById(R.id.recycler_view)
        coordinatorLayout = findViewById(R.id.coordinator_layout)
        recyclerView.layoutManager = LinearLayoutManager(this@PrivacySettingsActivity)
        // Clearing first means the list holds only the rows added in this pass.
        settingsList.clear()
        // Exact comparison: an extra such as "notification" or any value other than "is_privacy"
        // lands in the else branch.
        if (type == "is_privacy") {
            tvTitle.text = getString(R.string.privacy_settings)
            // A fresh SettingsModel is created for each row; reusing one object would make every
            // list entry the same instance carrying the last row's values.
            var settingsModel = SettingsModel()
            settingsModel.title = getString(R.string.email_plan)
            settingsModel.type = "email"
            // The preference key is always "p_" plus the type string, e.g. type "email" reads
            // "p_email".
            settingsModel.status = getPreferenceString("p_email")
            // Rows appear in the order they are added, giving eight privacy rows from email down
            // to profile_visibility.
            settingsList.add(settingsModel)
            settingsModel = SettingsModel()

            settingsModel.title = getString(R.string.contact)
            settingsModel.type = "contact"
            settingsModel.status = getPreferenceString("p_contact")
            settingsList.add(settingsModel)
            settingsModel = SettingsModel()

            settingsModel.title = getString(R.string.profession)
            settingsModel.type = "profession"
            settingsModel.status = getPreferenceString("p_profession")
            settingsList.add(settingsModel)
            settingsModel = SettingsModel()

            settingsModel.title = getString(R.string.bio)
            settingsModel.type = "bio"
            settingsModel.status = getPreferenceString("p_bio")
            settingsList.add(settingsModel)
            settingsModel = SettingsModel()

            settingsModel.title = getString(R.string.interest)
            settingsModel.type = "interest"
            settingsModel.status = getPreferenceString("p_interest")
            settingsList.add(settingsModel)
            settingsModel = SettingsModel()

            settingsModel.title = getString(R.string.mingle)
            settingsModel.type = "mingle"
            settingsModel.status = getPreferenceString("p_mingle")
            settingsList.add(settingsModel)
            settingsModel = SettingsModel()

            settingsModel.title = getString(R.string.location)
            settingsModel.type = "location"
            settingsModel.status = getPreferenceString("p_location")
            settingsList.add(settingsModel)
            settingsModel = SettingsModel()

            settingsModel.title = getString(R.string.profile_visibility)
            settingsModel.type = "profile_visibility"
            settingsModel.status = getPreferenceString("p_profile_visibility")
            // profile_visibility is the last of the eight privacy rows.
            settingsList.add(settingsModel)
        } else {
            // Notification mode builds six rows whose keys use the "n_" prefix.
            tvTitle.text = getString(R.string.notification_settings)
            var settingsModel = SettingsModel()
            settingsModel.title = getString(R.string.chat)
            settingsModel.type = "chat"
            settingsModel.status = getPreferenceString("n_chat")
            settingsList.add(settingsModel)
            settingsModel = SettingsModel()

            settingsModel.title = getString(R.string.circle)
            settingsModel.type = "circle"
            settingsModel.status = getPreferenceString("n_circle")
            settingsList.add(settingsModel)
            settingsModel = SettingsModel()

            settingsModel.title = getString(R.string.inner_circle)
            // The type "innercircle" has no underscore, matching the key "n_innercircle" exactly.
            settingsModel.type = "innercircle"
            settingsModel.status = getPreferenceString("n_innercircle")
            settingsList.add(settingsModel)
            settingsModel = SettingsModel()

            settingsModel.title = getString(R.string.comment)
            settingsModel.type = "comment"
            settingsModel.status = getPreferenceString("n_comment")
            settingsList.add(settingsModel)
            settingsModel = SettingsModel()

            settingsModel.title = getString(R.string.announcement)
            settingsModel.type = "announcement"
            settingsModel.status = getPreferenceString("n_announcement")
            settingsList.add(settingsModel)
            settingsModel = SettingsModel()

            settingsModel.title = getString(R.string.participation)
            // The type and the preference key both use "participaction" as written, keeping the
            // same type-plus-prefix pairing as every other row.
            settingsModel.type = "participaction"
            settingsModel.status = getPreferenceString("n_participaction")
            settingsList.add(settingsModel)
        }
        // The field this.type is passed, so the adapter sees the resolved mode rather than the raw
        // extra.
        recyclerView.adapter = PrivacySettingsAdapter(this, type, coordinatorLayout, settingsList)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // When nothing holds focus there is no window token to use, so the keyboard step
                // is skipped and the screen still finishes.
                val view: View? = this.currentFocus
                if (view != null) {
                    val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

}
