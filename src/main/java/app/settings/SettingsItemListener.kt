/*
 * Handles taps on the settings list by reading the tapped item's title from SettingsActivity and
 * choosing an action by comparing that title with localized string resources. Depending on the
 * match, it opens an input dialog whose Submit button is wired to its own listener, starts another
 * screen with an identifying extra, launches a share or store intent, or asks for confirmation
 * before account deletion. Matching is by text equality, so item titles must come from the same
 * string resources in the current locale. A title that matches none of them does nothing.
 */
package app.settings

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.custom.listener.RecyclerItemClickListener.OnItemClickListener as ItemClickListener
import com.google.android.material.textfield.TextInputEditText
import com.taltarel.R
import com.taltarel.settings.AcVerStep1Activity
import com.taltarel.settings.CmsActivity
import com.taltarel.settings.FeatureRequestActivity
import com.taltarel.settings.PrivacySettingsActivity
import com.taltarel.settings.SettingsActivity

class SettingsItemListener(val activity: SettingsActivity) : ItemClickListener {
    override fun onItemClick(view: View, position: Int) {
        // Taps are ignored when the list is empty or when the title is null, empty, or the literal
        // text "null" in any letter case.
        if (activity.settingsItems.isNotEmpty() &&
            activity.settingsItems[position].title != null &&
            activity.settingsItems.get(position).title.isNotEmpty() &&
            !activity.settingsItems.get(position).title.equals("null" , true)
        ){
            // The three password fields go to PasswordChangeListener together with the dialog.
            if(activity.settingsItems.get(position).title == activity.getString(R.string.change_password)){
                val inflater = LayoutInflater.from(activity)
                val dialog_Layout: View = inflater.inflate(R.layout.dialog_change_pass, null)
                val builder = AlertDialog.Builder(activity)
                builder.setTitle(R.string.change_password)
                builder.setCancelable(false)
                builder.setView(dialog_Layout)
                val et_old_password: TextInputEditText = dialog_Layout.findViewById(R.id.et_old_password)
                val et_new_password: TextInputEditText = dialog_Layout.findViewById(R.id.et_new_password)
                val et_confirm_password: TextInputEditText = dialog_Layout.findViewById(R.id.et_confirm_password)

                // ChangePasswordCancelListener is the cancel action here and also in the
                // set-password and feedback dialogs below.
                builder.setNegativeButton(R.string.cancel,ChangePasswordCancelListener(activity))

                // The empty listener only creates the button. The working handler is attached
                // after show(), when getButton no longer returns null, so pressing Submit does not
                // close the dialog on its own.
                builder.setPositiveButton(R.string.submit,object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {}
                })
                val alertDialog = builder.create()
                alertDialog.show()
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                    PasswordChangeListener(activity,et_old_password ,et_new_password ,et_confirm_password , alertDialog)
                )
            }else if(activity.settingsItems.get(position).title == activity.getString(R.string.set_password)){
                // This follows the same pattern as the change-password dialog but collects only a
                // new password and its confirmation, for SetPasswordClickListener.
                val inflater = LayoutInflater.from(activity)
                @SuppressLint("InflateParams") val dialog_Layout: View = inflater.inflate(R.layout.dialog_set_pass, null)
                val builder = AlertDialog.Builder(activity)
                builder.setTitle(R.string.set_password)
                builder.setCancelable(false)
                builder.setView(dialog_Layout)
                val et_password: TextInputEditText = dialog_Layout.findViewById(R.id.et_password)
                val et_confirm_password: TextInputEditText = dialog_Layout.findViewById(R.id.et_confirm_password)
                 builder.setNegativeButton(R.string.cancel,ChangePasswordCancelListener(activity))
                builder.setPositiveButton(R.string.submit,object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {}
                })
                val alertDialog = builder.create()
                alertDialog.show()
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                    SetPasswordClickListener(activity,et_password ,et_confirm_password ,alertDialog)
                )
            }else if(activity.settingsItems.get(position).title == activity.getString(R.string.privacy_settings)){
                // The privacy and notification settings both open PrivacySettingsActivity. The
                // only difference between the two launches is the type extra: is_privacy here and
                // is_notification below.
                val intent = Intent(activity, PrivacySettingsActivity::class.java)
                intent.putExtra("type", "is_privacy")
                activity.startActivity(intent)
            }else if(activity.settingsItems.get(position).title == activity.getString(R.string.notification_settings)){
                val intent = Intent(activity, PrivacySettingsActivity::class.java)
                intent.putExtra("type", "is_notification")
                activity.startActivity(intent)
            }else if(activity.settingsItems.get(position).title == activity.getString(R.string.refer_mate)){
                val appPackageName = activity.packageName
                val share = Intent()
                share.action = Intent.ACTION_SEND
                // The package name is appended directly to the hey_check_out text with no
                // separator, so any spacing before it must be in the string resource.
                share.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.hey_check_out)+ appPackageName)
                share.type = "text/plain"
                activity.startActivity(share)
            }else if(activity.settingsItems.get(position).title == activity.getString(R.string.rate_our_app)){
                val appPackageName = activity.packageName
                // Rating is skipped when the package name is empty or is the text "null".
                if(appPackageName.isNotEmpty() && !appPackageName.equals("null",true)){
                    try {
                        activity.startActivity(Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=$appPackageName")))
                    } catch (anfe: ActivityNotFoundException) {
                        // If no installed app handles the market scheme, the
                        // ActivityNotFoundException path opens the same details page through a web
                        // URL.
                        activity.startActivity(Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
                    }
                }
            }else if(activity.settingsItems.get(position).title == activity.getString(R.string.feedback)){
                // The feedback dialog has one text field, which goes to FeedbackClickListener
                // together with the dialog, using the same after-show wiring.
                val inflater = LayoutInflater.from(activity)
                @SuppressLint("InflateParams") val dialog_Layout: View = inflater.inflate(R.layout.dialog_app_feedback, null)
                val builder = AlertDialog.Builder(activity)
                builder.setTitle(R.string.feedback)
                builder.setCancelable(false)
                builder.setView(dialog_Layout)
                val et_feedback: TextInputEditText = dialog_Layout.findViewById(R.id.et_feedback)

                builder.setNegativeButton(R.string.cancel,ChangePasswordCancelListener(activity))

                builder.setPositiveButton(R.string.submit,object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {}
                })
                val alertDialog = builder.create()
                alertDialog.show()
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                    FeedbackClickListener(activity,et_feedback ,alertDialog)
                )
            }else if(activity.settingsItems.get(position).title == activity.getString(R.string.feature_request)){
                // The feature request and account verification items open their screens without
                // extras.
                val intent = Intent(activity, FeatureRequestActivity::class.java)
                activity.startActivity(intent)
            }
            else if(activity.settingsItems.get(position).title == activity.getString(R.string.account_verification)){
                val intent = Intent(activity, AcVerStep1Activity::class.java)
                activity.startActivity(intent)
            }else if(activity.settingsItems.get(position).title == activity.getString(R.string.terms_of_service)){
                // CmsActivity is opened for both legal pages, which differ only in the page_name
                // extra: terms_of_use here and privacy_policy below.
                val intent = Intent(activity, CmsActivity::class.java)
                intent.putExtra("page_name", "terms_of_use")
                activity.startActivity(intent)
            }else if(activity.settingsItems.get(position).title == activity.getString(R.string.privacy_policy)){
                val intent = Intent(activity, CmsActivity::class.java)
                intent.putExtra("page_name", "privacy_policy")
                activity.startActivity(intent)
            }else if(activity.settingsItems.get(position).title == activity.getString(R.string.delete_account)){

                // Account deletion starts with a confirmation. Yes hands off to
                // DeleteAccountClickListener. No has an empty listener, so the dialog just closes
                // through the default button behavior.
                val builder =
                    AlertDialog.Builder(activity)
                builder.setTitle(activity.getString(R.string.alert))
                builder.setMessage(
                    activity.getString(R.string.delete_account_message)
                )
                    .setPositiveButton(
                        activity.getString(R.string.yes),
                        DeleteAccountClickListener(activity)
                    ).setNegativeButton(
                        activity.getString(R.string.no),
                        DialogInterface.OnClickListener { dialog, id ->})
                builder.create()
                    .show()
            }

        }
    }
}
