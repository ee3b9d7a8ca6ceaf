/*
 * Handles a tap on a mingle row's menu icon. An expired mingle, or one with a deleted_at value,
 * only gets a snackbar; otherwise a popup menu is built whose items depend on whether the stored
 * user_id equals the given id. Each item either calls a MingleListAdapter helper, starts a
 * NetworkCallHandler request with a callback bound to the same adapter and position, or, for
 * share, builds a text body and one ACTION_SEND intent. The bottom sheet's share targets all hold
 * that same intent, which the image and video paths complete later.
 */
package app.mingle.list

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.StrictMode
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.PopupMenu
import app.util.retrofitBuilder
import app.listeners2.CountStatusListener
import app.network.NetworkCallHandler
import app.util.SessionStore
import app.util.formatDate
import app.util.getPreferenceString
import app.util.isNotNullOrEmpty
import app.util.showSnackbar
import app.util.valueOrEmpty
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.taltarel.R
import com.taltarel.models.CommonModel
import com.taltarel.models.MingleModel
import com.taltarel.restapi.ApiInterface
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Date
import java.util.HashMap
import retrofit2.Call
import kotlin.jvm.internal.Ref
import unnamed.ShareTargetClickListener

/**
 * The position is fixed when the listener is made and is used to index adapter.mingles in every
 * branch. The mingle parameter is only used for the expired and cancelled checks.
 */
class MinglePopupListener(val adapter: MingleListAdapter, val now: Date, val endDate: Date, val mingle: MingleModel.Result, val holder: MingleListAdapter.MingleViewHolder, val id: String?, val position: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        // Expiry is checked before cancellation, so a mingle that is both past its end and deleted
        // shows the expired message. Because after is strict, a now equal to endDate still opens
        // the menu.
        if (now.after(endDate)) {
            showSnackbar(
                adapter.coordinatorLayout,
                adapter.context.getString(R.string.this_mingle_expired)
            )
        } else if (mingle.deleted_at.isNotNullOrEmpty()) {
            showSnackbar(
                adapter.coordinatorLayout, adapter.context.getString(
                    R.string.this_mingle_was_canceled
                )
            )
        } else {
            val popup = PopupMenu(adapter.context, holder.menuImage)
            popup.inflate(R.menu.mingle_popup_menu)
            // Compares the stored user_id with the id by value using Kotlin's ==. Only the listed
            // items are switched on in each branch; every other item keeps the visibility it has
            // in the menu resource.
            if (getPreferenceString(adapter.context, "user_id") == id) {
                popup.menu.findItem(R.id.delete).isVisible = true
                popup.menu.findItem(R.id.edit).isVisible = true
                popup.menu.findItem(R.id.add_to_calendar).isVisible = true
                popup.menu.findItem(R.id.share).isVisible = true
            } else {
                popup.menu.findItem(R.id.report).isVisible = true
                popup.menu.findItem(R.id.add_to_calendar).isVisible = true
                popup.menu.findItem(R.id.share).isVisible = true
            }
            popup.setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.report -> {
                        // Feedback types already held in SessionStore are reused. Only when that
                        // list is empty are they fetched, and the response goes to
                        // FeedbackResponseHandler with the same adapter and position.
                        if (SessionStore.feedbackTypeResults.isNotEmpty())
                            MingleListAdapter.showReportDialog(adapter, position)
                        else {
                            val apiInterface =
                                retrofitBuilder(adapter.context).create(ApiInterface::class.java)
                            var call = apiInterface.mingleFeedbackType
                            NetworkCallHandler(adapter.context, call, false, adapter.context.getString(R.string.loading), FeedbackResponseHandler(adapter, position))

                        }
                        // Each handled branch returns true to consume the click, and unknown ids
                        // fall through to false.
                        true
                    }
                    R.id.edit -> {
                        (adapter.context as CountStatusListener).onStatusCode(position)
                        true
                    }
                    R.id.delete -> {
                        AlertDialog.Builder(adapter.context)
                            .apply {
                                setTitle(adapter.context.getString(R.string.alert))
                                setMessage(adapter.context.getString(R.string.delete_message))
                                setPositiveButton(
                                    adapter.context.getString(R.string.delete)
                                ) { dialog, id ->
                                    if (adapter.mingles.isNotEmpty()) {
                                        val map = HashMap<String, String>()
                                        map["mingle_id"] = adapter.mingles[position].id!!
                                        val apiInterface =
                                            retrofitBuilder(adapter.context).create(ApiInterface::class.java)
                                        val call: Call<CommonModel> = apiInterface.deleteMingle(map)
                                        NetworkCallHandler(adapter.context, call, true, adapter.context.getString(R.string.loading), RemoveMingleCallback(adapter, position))
                                    }
                                }
                                // The cancel button only closes the dialog, because its listener
                                // does nothing.
                                setNegativeButton(adapter.context.getString(R.string.cancel), NoOpDialogClickListener)
                            }
                            .create()
                            .show()
                        true
                    }
                    R.id.add_to_calendar -> {
                        MingleListAdapter.addToCalendar(adapter, position)
                        true
                    }
                    R.id.share -> {
                        // This local mingle shadows the constructor parameter, so sharing uses the
                        // list entry at position.
                        val mingle = adapter.mingles[position]
                        var bannerType: String = mingle.banner_type.valueOrEmpty()
                        val banner: String = mingle.banner.valueOrEmpty()
                        var body: String = adapter.context.getString(R.string.title_plan) + ": " + mingle.title.valueOrEmpty()
                        val startDateText: String = formatDate(
                            mingle.start_date!!,
                            "yyyy-MM-dd HH:mm:ss",
                            "dd-MM-yy, hh:mm a"
                        )
                        val endDateText: String = formatDate(
                            mingle.end_date!!,
                            "yyyy-MM-dd HH:mm:ss",
                            "dd-MM-yy, hh:mm a"
                        )
                        val startDay: String =
                            formatDate(mingle.start_date!!, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd")
                        val endDay: String = formatDate(mingle.end_date!!, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd")
                        // Start and end on the same calendar day give the end as time only. For
                        // example, 06:00 PM to 09:30 PM reads "<start date-time> To 09:30 PM",
                        // while different days repeat the full dd-MM-yy, hh:mm a form for the end.
                        body += if (startDay == endDay) {
                            "\n\n" + adapter.context.getString(R.string.date) + ": " + startDateText + " To " + formatDate(
                                mingle.end_date!!,
                                "yyyy-MM-dd HH:mm:ss",
                                "hh:mm a"
                            )
                        } else {
                            "\n\n" + adapter.context.getString(R.string.date) + ": " + startDateText + " To " + endDateText
                        }
                        body += "\n\n" + adapter.context.getString(R.string.description) + ": " + mingle.description.valueOrEmpty()
                        body += "\n\n" + adapter.context.getString(R.string.hey_check_out) + adapter.context.packageName
                        val view = LayoutInflater.from(adapter.context)
                            .inflate(R.layout.dialog_share, null)
                        val dialog =
                            BottomSheetDialog(adapter.context, R.style.BottomSheetDialog)
                        dialog.setCancelable(true)
                        dialog.setContentView(view)
                        val whatsapp: LinearLayoutCompat = view.findViewById(R.id.ll_whatsapp)
                        val facebook: LinearLayoutCompat = view.findViewById(R.id.ll_facebook)
                        val twitter: LinearLayoutCompat = view.findViewById(R.id.ll_twitter)
                        val linkedIn: LinearLayoutCompat =
                            view.findViewById(R.id.ll_linked_in)
                        val instagram: LinearLayoutCompat =
                            view.findViewById(R.id.ll_instagram)
                        // Facebook gets its own listener with the body wrapped in a Ref.ObjectRef
                        // rather than the shared intent used by the other four targets.
                        facebook.setOnClickListener(
                            ShareClickListener(
                                adapter,
                                dialog,
                                bannerType,
                                Ref.ObjectRef<String>().also { it.element = body },
                                banner
                            )
                        )
                        val builder = StrictMode.VmPolicy.Builder()
                        StrictMode.setVmPolicy(builder.build())
                        val share = Intent(Intent.ACTION_SEND)
                        share.putExtra(Intent.EXTRA_TEXT, body)
                        // Any banner_type other than text, image or video leaves the intent
                        // without a MIME type and sends only EXTRA_TEXT.
                        when (bannerType) {
                            "text" -> share.type = "text/plain"
                            "image" -> {
                                share.type = "image/*"
                                // The load is asynchronous. EXTRA_STREAM is added only when the
                                // bitmap arrives, so until then share carries only the text.
                                // Picasso holds its target only weakly; the dialog's view keeps it.
                                Picasso.get().load(banner).into(object :
                                    Target {
                                    override fun onBitmapLoaded(
                                        bitmap: Bitmap,
                                        from: Picasso.LoadedFrom?
                                    ) {
                                        var uri: Uri? = null
                                        try {
                                            // The file is named by the current time in
                                            // milliseconds, so each loaded bitmap gets a new file
                                            // in the external cache directory.
                                            val file = File(
                                                adapter.context.externalCacheDir,
                                                System.currentTimeMillis().toString() + ".jpg"
                                            )
                                            val out = FileOutputStream(file)
                                            // The bitmap is written as JPEG at quality 90.
                                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
                                            out.close()
                                            uri = Uri.fromFile(file)
                                        } catch (e: IOException) {
                                            e.printStackTrace()
                                        }
                                        // If writing failed, uri is still null here and that null
                                        // is what gets put as the stream extra.
                                        share.putExtra(Intent.EXTRA_STREAM, uri)
                                    }

                                    // When the load fails, the intent stays as built, with only
                                    // the text.
                                    override fun onBitmapFailed(
                                        e: java.lang.Exception?,
                                        errorDrawable: Drawable?
                                    ) {
                                    }

                                    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
                                }.also { view.tag = it })
                            }
                            "video" -> {
                                share.type = "image/*"
                                // The remote video is read off the UI thread. As with the image,
                                // its frame is attached as a JPEG file once it arrives, so until
                                // then, or when the video cannot be read, share carries only the
                                // text.
                                Thread {
                                    var bitmap: Bitmap? =null;
                                    var retriever: MediaMetadataRetriever? = null
                                    // The retriever is released in finally on both paths.
                                    try {
                                        retriever = MediaMetadataRetriever()
                                        // The empty header map is passed with the banner URL,
                                        // which is read as a remote source.
                                        retriever.setDataSource(banner, HashMap<String, String>())
                                        // With no time argument, the retriever returns a frame of
                                        // its own choosing from the video.
                                        bitmap = retriever.frameAtTime
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    } finally {
                                        retriever?.release()
                                    }
                                    // view.post moves the hand-off from the worker thread to the
                                    // UI thread, where ShareImageTarget adds the frame to the same
                                    // share intent.
                                    bitmap?.let { frame -> view.post { ShareImageTarget(adapter, share).onBitmapLoaded(frame, null) } }
                                }.start()
                            }
                        }
                        // Each row passes a different index with the same share intent, so they
                        // all send whatever extras it has when tapped.
                        whatsapp.setOnClickListener(ShareTargetClickListener(0,adapter,dialog,share))
                        twitter.setOnClickListener(ShareTargetClickListener(1,adapter,dialog,share))
                        linkedIn.setOnClickListener(ShareTargetClickListener(2,adapter,dialog,share))
                        instagram.setOnClickListener(ShareTargetClickListener(3,adapter,dialog,share))
                        dialog.show()
                        true
                    }
                    else -> false
                }
            }
            // The menu is shown through a MenuPopupHelper over the popup's own MenuBuilder instead
            // of popup.show(), so icons can be forced visible. Item clicks still reach the
            // listener set above through that menu's callback.
            val menuHelper =
                MenuPopupHelper(adapter.context, popup.menu as MenuBuilder, holder.menuImage)

            menuHelper.setForceShowIcon(true)
            menuHelper.show()
        }
    }
}
