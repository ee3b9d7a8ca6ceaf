/*
 * Sends the user to this app's store listing when a dialog button is clicked, with the package
 * name as the listing id; which button was pressed is ignored.
 */
package app.core.board

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri

/**
 * Opens the app's store page, in the store app when there is one, else in the browser.
 */
class UpdateAppClickListener(private val activity: Activity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        val appPackageName = activity.packageName
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
        } catch (anfe: ActivityNotFoundException) {
            // Runs only when no installed app takes the market scheme link, and opens the same
            // listing as a web page.
            activity.startActivity(Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
        }
    }
}
