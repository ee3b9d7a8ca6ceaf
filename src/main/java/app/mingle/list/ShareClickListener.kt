/*
 * Shares content to Facebook through ShareDialog from a bottom-sheet option. The sheet is
 * dismissed first. If the dialog can show link content, the type string decides what goes in:
 * "image" adds the parsed url as the content URL alongside the title, while "text" and "video"
 * send only the title. Any other type, or a device where link sharing cannot show, shares nothing.
 */
package app.mingle.list

import android.app.Activity
import android.net.Uri
import android.view.View
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlin.jvm.internal.Ref

/**
 * title is read when the click happens, so the title reflects any change made after this listener was
 * built.
 */
class ShareClickListener(private val host: MingleListAdapter, private val dialog: BottomSheetDialog, private val type: String, private val title: Ref.ObjectRef<String>, private val url: String) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()

        // The adapter's context must be an Activity, because ShareDialog is built from it here.
        val shareDialog: ShareDialog = ShareDialog(host.context as Activity)
        if (ShareDialog.canShow(ShareLinkContent::class.java)) {
            when (type) {
                "text" -> {
                    val builder = ShareLinkContent.Builder()
                    builder.setContentTitle(title.element)
                    val shareLinkContent = builder.build()
                    shareDialog.show(shareLinkContent)
                }
                "image" -> {
                    val builder = ShareLinkContent.Builder()
                    builder.setContentUrl(Uri.parse(url))
                    builder.setContentTitle(title.element)
                    val shareLinkContent = builder.build()
                    shareDialog.show(shareLinkContent)
                }
                "video" -> {
                    val builder = ShareLinkContent.Builder()
                    builder.setContentTitle(title.element)
                    val shareLinkContent = builder.build()
                    shareDialog.show(shareLinkContent)
                }
            }
        }
    }
}
