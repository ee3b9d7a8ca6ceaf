/*
 * Turns a list of mingle results into feed rows. onCreateViewHolder inflates item_mingle into a
 * MingleViewHolder, and onBindViewHolder fills it from arrayList[position]: it picks the banner,
 * the participation state and the highlighted counter, then attaches listener objects to the row's
 * views. The companion's static helpers take the adapter as self and work with its context and
 * list for the report dialog, calendar insert, counter routing, profile opening and add
 * confirmation. activityType decides which interface the context must implement and whether
 * profile links open. btnType picks the one counter drawn in the highlight color.
 */
package app.mingle.list

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.provider.CalendarContract
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.textfield.TextInputEditText
import com.taltarel.R
import com.taltarel.custom.tagview.TagContainerLayout
import com.taltarel.models.MingleModel
import com.taltarel.profile.ProfileActivity

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard

import app.listeners2.StringResultListener
import app.listeners2.CountStatusListener
import app.util.SessionStore
import app.util.*
import app.views.tagging.TagPresenter
import unnamed.MingleDetailClickListener
import unnamed.NotificationToggleClickListener

import kotlin.jvm.internal.Ref.ObjectRef

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

/**
 * Feed adapter for mingles. Each row gets its own view type, so holders are never shared between
 * positions. The context must implement CountStatusListener or StringResultListener, whichever
 * onButtonClick picks for activityType.
 */
class MingleListAdapter(context: Context, coordinatorLayout: CoordinatorLayout, val arrayList: ArrayList<MingleModel.Result>, val activityType: String, val btnType: String) : DeletableListAdapter<MingleModel.Result>(context, coordinatorLayout, arrayList) {

    companion object {

        /**
         * Builds a report dialog with one tag per usable keyword from
         * SessionStore.feedbackTypeResults and an empty comment box; submit hands the keyword
         * holder, dialog, comment field and position to FeedbackSubmitListener.
         */
        @JvmStatic
        fun showReportDialog(self: MingleListAdapter, position: Int) {
            val alertDialog = AlertDialog.Builder(self.context).create()
            // The window exists once create() has run, so the !! holds here; its background is set
            // transparent, leaving only dialog_report's views to draw.
            alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // With a null parent the root's layout_ attributes are not applied; the dialog sizes
            // the view when setView attaches it.
            val dialogView = LayoutInflater.from(self.context).inflate(R.layout.dialog_report, null)
            alertDialog.setView(dialogView)
            val closeImage: ImageView = dialogView.findViewById<View>(R.id.img_close) as AppCompatImageView
            val keywordsTag: TagContainerLayout = dialogView.findViewById<View>(R.id.tag_view) as TagContainerLayout
            val commentText: TextInputEditText = dialogView.findViewById<View>(R.id.et_comment) as TextInputEditText
            val submitText: TextView = dialogView.findViewById<View>(R.id.tv_submit) as AppCompatTextView

            // Any tag views the container already holds are dropped before the keyword list is
            // assigned, so only this call's keywords show.
            keywordsTag.tagViews.clear()
            keywordsTag.removeAllViews()
            keywordsTag.postInvalidate()

            commentText.setText("")
            closeImage.setOnClickListener(DialogDismissClickListener(alertDialog))

            // colors stays index-aligned with keywordsList: one palette entry per kept keyword,
            // each starting as bgColor.
            val colors = ArrayList<IntArray>()
            // bgColor is the palette every tag starts with; selectedBGColor is the second palette,
            // handed only to the tag listener.
            val bgColor = intArrayOf(Color.parseColor("#EFEFEF"), Color.parseColor("#A9A9A9"), Color.parseColor("#000000"), Color.parseColor("#00000000"))
            val selectedBGColor = intArrayOf(Color.parseColor("#E24A69"), Color.parseColor("#FFFFFF"), Color.parseColor("#FFFFFF"), Color.parseColor("#00000000"))
            val keywordsList = ArrayList<String>()

            for (result in SessionStore.feedbackTypeResults) {
                var keyword = result.keyword
                // A keyword that isNotNullOrEmpty rejects is replaced so the next check skips it;
                // the literal text null in any case, such as NULL or Null, is skipped too.
                if (!isNotNullOrEmpty(keyword)) keyword = ""

                if (keyword!!.isNotEmpty() && !keyword.equals("null", true)) {
                    keywordsList.add(keyword)
                    colors.add(bgColor)
                }
            }

            // Both parallel lists are assigned before refreshTags is called.
            keywordsTag.tags = keywordsList
            keywordsTag.tagColors = colors
            keywordsTag.refreshTags()

            // A mutable holder that starts empty. The same object goes to the tag listener and to
            // the submit listener, so anything the tag listener stores in it is what the submit
            // listener sees.
            val feedbackKeyword = ObjectRef<String>()
            feedbackKeyword.element = ""

            keywordsTag.setOnTagClickListener(KeywordTagListener(feedbackKeyword, keywordsList, colors, selectedBGColor, bgColor, keywordsTag))

            submitText.setOnClickListener(FeedbackSubmitListener(self, feedbackKeyword, alertDialog, commentText, position))

            alertDialog.show()
        }

        /**
         * Fires an ACTION_INSERT intent for a calendar event filled from arrayList[position]; with
         * an empty list nothing happens.
         */
        @JvmStatic
        fun addToCalendar(self: MingleListAdapter, position: Int) {
            if (self.arrayList.isNotEmpty()) {
                // Both dates must match this pattern, read in the default time zone, or parse
                // throws ParseException; parse(String) returns a Date or throws, so the !! never
                // fires.
                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                val fromTime = Calendar.getInstance()
                fromTime.time = simpleDateFormat.parse(valueOrEmpty(self.arrayList[position].start_date))!!
                val toTime = Calendar.getInstance()
                toTime.time = simpleDateFormat.parse(valueOrEmpty(self.arrayList[position].end_date))!!


                val title = valueOrEmpty(self.arrayList[position].title)
                val description = valueOrEmpty(self.arrayList[position].description)
                val location = valueOrEmpty(self.arrayList[position].address)

                val intent = Intent(Intent.ACTION_INSERT)
                intent.type = "vnd.android.cursor.item/event"
                // These keys equal CalendarContract.Events.TITLE, DESCRIPTION and EVENT_LOCATION
                // and CalendarContract.EXTRA_EVENT_BEGIN_TIME and EXTRA_EVENT_END_TIME, so a
                // calendar app reads them as event fields; begin and end are epoch milliseconds.
                intent.putExtra("title", title)
                intent.putExtra("description", description)
                intent.putExtra("eventLocation", location)
                intent.putExtra("beginTime", fromTime.timeInMillis)
                intent.putExtra("endTime", toTime.timeInMillis)
                // The event's time is marked busy in the calendar.
                intent.putExtra("availability", CalendarContract.Events.AVAILABILITY_BUSY)
                self.context.startActivity(intent)
            }
        }

        /**
         * Routes a counter tap to the hosting context. On mingle and profile screens it must be a
         * CountStatusListener, elsewhere a StringResultListener. Any other context throws
         * ClassCastException.
         */
        @JvmStatic
        fun onButtonClick(self: MingleListAdapter, btnType: String?, position: Int) {
            // The btnType parameter, not the adapter's btnType property, is what gets forwarded;
            // on the other screens it becomes onFailure's only argument.
            if (self.activityType == "is_mingle" || self.activityType == "is_profile") {
                val listener = self.context as CountStatusListener
                listener.onCount(btnType, position)
            } else {
                val listener = self.context as StringResultListener
                listener.onFailure(btnType)
            }
        }

        /**
         * Opens ProfileActivity only for a non-null, non-empty id that is not the text null in any
         * case, and only off the profile screen; e.g. id 42 with activityType is_mingle opens, the
         * same id with is_profile does nothing.
         */
        @JvmStatic
        fun openProfile(self: MingleListAdapter, userId: String?) {
            if (userId != null && userId.isNotEmpty() && !userId.equals("null", true) && self.activityType != "is_profile") {
                val intent = Intent(self.context, ProfileActivity::class.java)
                intent.putExtra("user_id", userId)
                self.context.startActivity(intent)
            }
        }

        /**
         * Asks for confirmation; Yes runs ActionConfirmListener with this adapter and position, No
         * uses the shared DismissDialogListener.INSTANCE.
         */
        @JvmStatic
        fun showAddMingleDialog(self: MingleListAdapter, position: Int) {
            val alertDialogBuilder = AlertDialog.Builder(self.context)
            alertDialogBuilder.setTitle(self.context.getString(R.string.alert))
            alertDialogBuilder.setMessage(self.context.getString(R.string.do_you_want_add_mingle)).setPositiveButton(self.context.getString(R.string.yes), ActionConfirmListener(self, position)).setNegativeButton(self.context.getString(R.string.no), DismissDialogListener.INSTANCE)
            val alertDialog = alertDialogBuilder.create()
            alertDialog.show()
        }
    }

    /**
     * Looks up every item_mingle view once, at creation; each bind then only writes to these
     * fields.
     */
    inner class MingleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val profileImage: AppCompatImageView = view.findViewById(R.id.img_profile)
        val nameText: AppCompatTextView = view.findViewById(R.id.tv_name)
        val verifiedImage: AppCompatImageView = view.findViewById(R.id.img_verified)
        val fullNameLayout: LinearLayoutCompat = view.findViewById(R.id.ll_full_name)
        val postTimeText: AppCompatTextView = view.findViewById(R.id.tv_post_time)
        val statusImage: AppCompatImageView = view.findViewById(R.id.img_status)
        val circleImage: AppCompatImageView = view.findViewById(R.id.img_circle)
        val mapImage: AppCompatImageView = view.findViewById(R.id.img_map)
        val menuImage: AppCompatImageView = view.findViewById(R.id.img_menu)
        val titleText: AppCompatTextView = view.findViewById(R.id.tv_title)
        val dateText: AppCompatTextView = view.findViewById(R.id.tv_date)
        val mingleStatusText: AppCompatTextView = view.findViewById(R.id.tv_mingle_status)
        val descriptionText: AppCompatTextView = view.findViewById(R.id.tv_description)
        val bannerImage: AppCompatImageView = view.findViewById(R.id.banner_image)
        val bannerVideo: JCVideoPlayerStandard = view.findViewById(R.id.banner_video)
        val commentsLayout: LinearLayoutCompat = view.findViewById(R.id.ll_comments)
        val commentsImage: AppCompatImageView = view.findViewById(R.id.img_comments)
        val totalCommentsText: AppCompatTextView = view.findViewById(R.id.tv_total_comments)
        val announcementsLayout: LinearLayoutCompat = view.findViewById(R.id.ll_announcements)
        val announcementsImage: AppCompatImageView = view.findViewById(R.id.img_announcements)
        val totalAnnouncementsText: AppCompatTextView = view.findViewById(R.id.tv_total_announcements)
        val participateLayout: LinearLayoutCompat = view.findViewById(R.id.ll_participate)
        val participateImage: AppCompatImageView = view.findViewById(R.id.img_participate)
        val totalParticipateText: AppCompatTextView = view.findViewById(R.id.tv_total_participate)
        val imInLayout: LinearLayoutCompat = view.findViewById(R.id.ll_im_in)
        val tickImage: AppCompatImageView = view.findViewById(R.id.img_tick)
        val imInText: AppCompatTextView = view.findViewById(R.id.tv_im_in)
    }

    /**
     * Shows the participation button in the light gray style with the tick hidden and statusText
     * as its label; onBindViewHolder uses it for the pending, rejected and im_in labels alike.
     */
    fun setPendingStatus(imInTextView: AppCompatTextView, imInLayout: LinearLayoutCompat, tickImageView: AppCompatImageView, statusText: String?) {
        imInLayout.visibility = View.VISIBLE
        imInLayout.background = ContextCompat.getDrawable(context, R.drawable.light_gray_round_btn)
        tickImageView.visibility = View.GONE
        imInTextView.text = statusText
        imInTextView.setTextColor(ContextCompat.getColor(context, R.color.dim_gray))
    }

    /**
     * Turns the button into a disabled dark gray i_was_in label in white. A disabled view takes
     * taps without firing its OnClickListener, so the ParticipateClickListener set later in the
     * bind does not run. Callers first call setExpiredStatus or setCanceledStatus with
     * isParticipated true, which keeps the layout visible.
     */
    fun setJoinedStatus(imInTextView: AppCompatTextView, imInLayout: LinearLayoutCompat) {
        imInLayout.isEnabled = false
        imInLayout.background = ContextCompat.getDrawable(context, R.drawable.dark_gray_round_btn)
        imInTextView.text = context.getString(R.string.i_was_in)
        imInTextView.setTextColor(ContextCompat.getColor(context, R.color.white))
    }

    /**
     * Shows the Canceled line; isParticipated decides whether the button stays visible for
     * setJoinedStatus to restyle or is hidden.
     */
    fun setCanceledStatus(mingleStatusTextView: AppCompatTextView, imInLayout: LinearLayoutCompat, isParticipated: Boolean) {
        mingleStatusTextView.visibility = View.VISIBLE
        mingleStatusTextView.text = context.getString(R.string.canceled)

        if (isParticipated) imInLayout.visibility = View.VISIBLE
        else imInLayout.visibility = View.GONE
    }

    /**
     * Same steps as setCanceledStatus, with the expired string.
     */
    fun setExpiredStatus(mingleStatusTextView: AppCompatTextView, imInLayout: LinearLayoutCompat, isParticipated: Boolean) {
        mingleStatusTextView.visibility = View.VISIBLE
        mingleStatusTextView.text = context.getString(R.string.expired)
        if (isParticipated) imInLayout.visibility = View.VISIBLE
        else imInLayout.visibility = View.GONE
    }

    /**
     * Because viewType equals position, a holder is created for each position that has no pooled
     * holder of that type; onCreateViewHolder never reads viewType.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
    /**
     * Ids equal positions, so after a removal each later row takes a different id.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemCount(): Int {
        return this.arrayList.size
    }

    /**
     * Always inflates item_mingle. The parent supplies layout params, but the view is not attached
     * to it here.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_mingle, parent, false)
        return MingleViewHolder(itemView)
    }

    /**
     * Lint's SetTextI18n is silenced for the name and date text built by concatenation below.
     */
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever returns MingleViewHolder.
        val viewHolder = holder as MingleViewHolder
        val mingleModel = arrayList[position]
        val userId = valueOrEmpty(mingleModel.user_id)

        // Name, verified badge and profile picture are filled only when the model carries a user.
        if (mingleModel.user != null) {
            viewHolder.nameText.text = "${valueOrEmpty(mingleModel.user!!.first_name!!)} ${valueOrEmpty(mingleModel.user!!.last_name!!)}"

            if (mingleModel.user!!.verified!! == "1")
                viewHolder.verifiedImage.visibility = View.VISIBLE

            loadImage(context, valueOrEmpty(mingleModel.user!!.profile_picture!!), viewHolder.profileImage, R.drawable.ic_default_user)
        }

        // privacy_status 0, 1 and 2 each pick one of three icons; any other value hides the icon.
        when (valueOrEmpty(mingleModel.privacy_status)) {
            "0" -> viewHolder.statusImage.setImageResource(R.drawable.ic_only_me)
            "1" -> viewHolder.statusImage.setImageResource(R.drawable.ic_public)
            "2" -> viewHolder.statusImage.setImageResource(R.drawable.ic_mates)
            else -> viewHolder.statusImage.visibility = View.GONE
        }

        if (mingleModel.circle != null)
            loadImage(context, valueOrEmpty(mingleModel.circle!!.image!!), viewHolder.circleImage, R.drawable.ic_default_interest)

        // timeAgo gets created_at with the same server pattern that the dates below are parsed
        // with.
        viewHolder.postTimeText.text = timeAgo(valueOrEmpty(mingleModel.created_at), "yyyy-MM-dd HH:mm:ss")
        // Start and end are shown as dd-MM-yy, hh:mm a; their yyyy-MM-dd forms only decide which
        // range style is used.
        val startDate = formatDate(mingleModel.start_date!!, "yyyy-MM-dd HH:mm:ss", "dd-MM-yy, hh:mm a")
        val endDate = formatDate(mingleModel.end_date!!, "yyyy-MM-dd HH:mm:ss", "dd-MM-yy, hh:mm a")

        val startShortDate = formatDate(mingleModel.start_date!!, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd")
        val endShortDate = formatDate(mingleModel.end_date!!, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd")

        // Same day: the end shows only its time, so a 06:00 PM start and 09:30 PM end read "<start
        // date>, 06:00 PM To 09:30 PM". On different days both full forms are shown.
        if (startShortDate == endShortDate) {
            val endShortTime = formatDate(mingleModel.end_date!!, "yyyy-MM-dd HH:mm:ss", "hh:mm a")
            viewHolder.dateText.text = "$startDate To $endShortTime"
        } else viewHolder.dateText.text = "$startDate To $endDate"

        viewHolder.titleText.text = fromHtml(mingleModel.title!!)


        // The description goes through TagPresenter, built from a Config on context with null as
        // its second argument, instead of a plain setText.
        val tagView = TagPresenter.Config(context)
        val adapter = TagPresenter(tagView, null)
        adapter.setText(viewHolder.descriptionText, fromHtml(mingleModel.description!!))

        // Each count passes through valueOrZero and toLong before formatCompactNumber.
        viewHolder.totalCommentsText.text = formatCompactNumber(valueOrZero(mingleModel.total_comment).toLong())
        viewHolder.totalAnnouncementsText.text = formatCompactNumber(valueOrZero(mingleModel.total_announcements).toLong())
        viewHolder.totalParticipateText.text = formatCompactNumber(valueOrZero(mingleModel.total_participations).toLong())

        // banner_type is compared ignoring case, so IMAGE and image take the same branch; text and
        // any unknown type hide both banner views.
        val bannerType = valueOrEmpty(mingleModel.banner_type)
        if (bannerType.equals("text", ignoreCase = true)) {
            viewHolder.bannerImage.visibility = View.GONE
            viewHolder.bannerVideo.visibility = View.GONE
        } else if (bannerType.equals("image", ignoreCase = true)) {
            viewHolder.bannerImage.visibility = View.VISIBLE
            viewHolder.bannerVideo.visibility = View.GONE
            // Image banners use full disk caching and high priority; ic_default_mingle shows while
            // loading and on error.
            val requestOptions = RequestOptions().fitCenter().placeholder(R.drawable.ic_default_mingle)
                    .error(R.drawable.ic_default_mingle).diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH)
            Glide.with(context).load(valueOrEmpty(mingleModel.banner)).apply(requestOptions).into(viewHolder.bannerImage)
        } else if (bannerType.equals("video", ignoreCase = true)) {
            viewHolder.bannerImage.visibility = View.GONE
            viewHolder.bannerVideo.visibility = View.VISIBLE
            // The player gets the banner URL, and Glide is given the same URL for the player's
            // thumbnail view, without the image branch's cache or priority options.
            viewHolder.bannerVideo.setUp(valueOrEmpty(mingleModel.banner), 0, "")

            Glide.with(context).load(valueOrEmpty(mingleModel.banner)).fitCenter().placeholder(R.drawable.ic_default_mingle)
                    .error(R.drawable.ic_default_mingle).into(viewHolder.bannerVideo.thumbImageView)
        } else {
            viewHolder.bannerImage.visibility = View.GONE
            viewHolder.bannerVideo.visibility = View.GONE
        }

        // end_date must match the same pattern or parse throws ParseException. Now and the end
        // time are taken once per bind and reused by every branch below and by
        // MinglePopupListener.
        val endDateTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(valueOrEmpty(mingleModel.end_date))
        val currentDateTime = Date()

        val isParticipate = valueOrEmpty(mingleModel.is_participate)
        // The row's author, matched against the stored user_id preference, never sees the
        // participation button.
        val currentUserId = getPreferenceString(context, "user_id")

        // A rebound holder keeps no Expired or Canceled line from its last mingle.
        viewHolder.mingleStatusText.visibility = View.GONE
        // Branch order matters: expiry is tested before deleted_at, so a deleted mingle whose end
        // has passed shows Expired, not Canceled.
        if (currentUserId == userId)
            viewHolder.imInLayout.visibility = View.GONE
        else if (isParticipate == "0") {
            if (currentDateTime.after(endDateTime))
                setExpiredStatus(viewHolder.mingleStatusText, viewHolder.imInLayout, false)
            else if (isNotNullOrEmpty(mingleModel.deleted_at))
                setCanceledStatus(viewHolder.mingleStatusText, viewHolder.imInLayout, false)
            else {
                val statusText = context.getString(R.string.pending)
                setPendingStatus(viewHolder.imInText, viewHolder.imInLayout, viewHolder.tickImage, statusText)
            }
        } else if (isParticipate == "1") {
            if (currentDateTime.after(endDateTime)) {
                setExpiredStatus(viewHolder.mingleStatusText, viewHolder.imInLayout, true)
                setJoinedStatus(viewHolder.imInText, viewHolder.imInLayout)
            } else if (isNotNullOrEmpty(mingleModel.deleted_at)) {
                setCanceledStatus(viewHolder.mingleStatusText, viewHolder.imInLayout, true)
                setJoinedStatus(viewHolder.imInText, viewHolder.imInLayout)
            } else {
                viewHolder.imInLayout.visibility = View.VISIBLE
                viewHolder.imInLayout.background = ContextCompat.getDrawable(context, R.drawable.red_round_btn)
                viewHolder.imInText.text = context.getString(R.string.im_in)
                viewHolder.imInText.setTextColor(ContextCompat.getColor(context, R.color.white))
            }
        } else if (isParticipate == "2") {
            if (currentDateTime.after(endDateTime)) {
                setExpiredStatus(viewHolder.mingleStatusText, viewHolder.imInLayout, true)
                setJoinedStatus(viewHolder.imInText, viewHolder.imInLayout)
            } else if (isNotNullOrEmpty(mingleModel.deleted_at)) {
                setCanceledStatus(viewHolder.mingleStatusText, viewHolder.imInLayout, true)
                setJoinedStatus(viewHolder.imInText, viewHolder.imInLayout)
            } else {
                val statusText = context.getString(R.string.rejected)
                setPendingStatus(viewHolder.imInText, viewHolder.imInLayout, viewHolder.tickImage, statusText)
            }
        } else if (isParticipate == "3") {
            if (currentDateTime.after(endDateTime))
                setExpiredStatus(viewHolder.mingleStatusText, viewHolder.imInLayout, false)
            else if (isNotNullOrEmpty(mingleModel.deleted_at))
                setCanceledStatus(viewHolder.mingleStatusText, viewHolder.imInLayout, false)
            else {
                val statusText = context.getString(R.string.im_in)
                setPendingStatus(viewHolder.imInText, viewHolder.imInLayout, viewHolder.tickImage, statusText)
            }
        } else
            viewHolder.imInLayout.visibility = View.GONE

        // Codes 0 to 3 tell MingleDetailClickListener which view was tapped; profile image and
        // name pass userId, while circle and banner pass the whole model.
        viewHolder.profileImage.setOnClickListener(MingleDetailClickListener(0, this, userId))
        viewHolder.fullNameLayout.setOnClickListener(MingleDetailClickListener(1, this, userId))
        viewHolder.circleImage.setOnClickListener(MingleDetailClickListener(2, this, mingleModel))

        // Each bind creates its own AlertDialog and gives it, with the model, to
        // MapDialogClickListener.
        val alertDialog = AlertDialog.Builder(context).create()
        viewHolder.mapImage.setOnClickListener(MapDialogClickListener(this, alertDialog, mingleModel))
        viewHolder.bannerImage.setOnClickListener(MingleDetailClickListener(3, this, mingleModel))

        // Counters and icons are reset to dim gray first, so a rebound holder loses an earlier
        // highlight before btnType applies one.
        val defaultTextColor = ContextCompat.getColor(context, R.color.dim_gray)
        viewHolder.totalCommentsText.setTextColor(defaultTextColor)
        viewHolder.totalAnnouncementsText.setTextColor(defaultTextColor)
        viewHolder.totalParticipateText.setTextColor(defaultTextColor)

        DrawableCompat.setTint(viewHolder.commentsImage.drawable, defaultTextColor)
        DrawableCompat.setTint(viewHolder.announcementsImage.drawable, defaultTextColor)
        DrawableCompat.setTint(viewHolder.participateImage.drawable, defaultTextColor)

        // Only the counter named by btnType (is_comments, is_announcements or is_participate) gets
        // colorPrimaryDark; any other value leaves all three gray.
        if (isNotNullOrEmpty(btnType)) {
            val newTextColor = ContextCompat.getColor(context, R.color.colorPrimaryDark)
            when (btnType) {
                "is_comments" -> {
                    viewHolder.totalCommentsText.setTextColor(newTextColor)
                    DrawableCompat.setTint(viewHolder.commentsImage.drawable, newTextColor)
                }
                "is_announcements" -> {
                    viewHolder.totalAnnouncementsText.setTextColor(newTextColor)
                    DrawableCompat.setTint(viewHolder.announcementsImage.drawable, newTextColor)
                }
                "is_participate" -> {
                    viewHolder.totalParticipateText.setTextColor(newTextColor)
                    DrawableCompat.setTint(viewHolder.participateImage.drawable, newTextColor)
                }
            }
        }

        // Codes 0, 1 and 2 name the counter; position is the one bound now.
        viewHolder.commentsLayout.setOnClickListener(NotificationToggleClickListener(0, position, this))
        viewHolder.announcementsLayout.setOnClickListener(NotificationToggleClickListener(1, position, this))
        viewHolder.participateLayout.setOnClickListener(NotificationToggleClickListener(2, position, this))

        // ParticipateClickListener gets the is_participate value read in this bind plus the
        // holder; MinglePopupListener gets this bind's now, end time, model, author id and
        // position.
        viewHolder.imInLayout.setOnClickListener(ParticipateClickListener(this, isParticipate, position, viewHolder))
        viewHolder.menuImage.setOnClickListener(MinglePopupListener(this, currentDateTime, endDateTime, mingleModel, viewHolder, userId, position))
    }
}
