package app.mingle.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.network.AuthHeaderInterceptor
import app.network.NetworkCallHandler
import app.util.apiBaseUrl
import app.util.fromHtml
import app.util.isNotNullOrEmpty
import app.util.loadImage
import app.util.valueOrEmpty
import com.taltarel.R
import com.taltarel.models.NotificationModel
import com.taltarel.restapi.ApiInterface
import unnamed.RequestResponseClickListener
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Adapter class to bind list of notifications with views.
 * Attaches a click listener to each item and to its accept/reject buttons.
 * [notifications] is the list of notifications for initial view.
 */
class NotificationAdapter(@JvmField val context: Context, val notifications: ArrayList<NotificationModel.Result.Notification>) : RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder>() {


    /**
     * Binds one notification. Missing text fields show as empty strings, and type matching ignores
     * case. Any type not listed below shows only the message, time and sender picture.
     */
    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
        val notification = notifications[position]
        val notificationType = notification.type.valueOrEmpty()
        val actionId = notification.action_id.valueOrEmpty()
        holder.messageText.text = notification.message.valueOrEmpty()
        // time_ago is parsed as HTML, so markup from the server is rendered rather than shown as
        // plain text.
        holder.timeText.text = notification.time_ago.valueOrEmpty().fromHtml()

        // With no sender, the profile image is left as the holder already had it.
        notification.sender?.let {
            context.loadImage(it.profile_picture.valueOrEmpty(), holder.profileImage, R.drawable.ic_default_user)
        }

        // A holder can come back for a row of another type once a removal shifts the rows, so the
        // views that only some types show start hidden.
        holder.requestLayout.visibility = View.GONE
        holder.cardView.visibility = View.GONE
        holder.commentLayout.visibility = View.GONE
        when {
            //request to accept/reject circle request
            notificationType.equals("Circle Request For Add Mate", true) -> holder.requestLayout.visibility = View.VISIBLE

            //request to accept/reject mingle participation
            notificationType.equals("Mingle Participation", true) -> holder.requestLayout.visibility = View.VISIBLE

            //notification of a new mingle post
            notificationType.equals("Mingle Announcement", true) -> {
                notification.mingle?.let {
                    // The mingle card is shown only when there is a banner URL to load.
                    if (it.banner.isNotNullOrEmpty()) {
                        holder.cardView.visibility = View.VISIBLE
                        context.loadImage(it.banner.valueOrEmpty(), holder.mingleImage, R.drawable.ic_default_mingle)
                    }
                }
            }

            //notification of a new comment on post
            notificationType.equals("Comment On Mingle", true) -> {
                // Comment notifications show the comment text as well as the optional mingle
                // banner.
                holder.commentLayout.visibility = View.VISIBLE
                holder.commentText.text = notification.comment.valueOrEmpty()
                notification.mingle?.let {
                    if (it.banner.isNotNullOrEmpty()) {
                        holder.cardView.visibility = View.VISIBLE
                        context.loadImage(it.banner.valueOrEmpty(), holder.mingleImage, R.drawable.ic_default_mingle)
                    }
                }
            }

        }
        // Listeners are set again on every bind so they carry this row's current position and
        // type. After a removal, the callbacks rebind the following rows so their listeners get
        // the shifted positions.
        holder.itemView.setOnClickListener(NotificationTargetClickListener(this, notificationType, actionId))
        holder.acceptButton.setOnClickListener(RequestResponseClickListener(0, position, this, notificationType))
        holder.rejectButton.setOnClickListener(RequestResponseClickListener(1, position, this, notificationType))
    }


    override fun getItemCount(): Int {
        return notifications.size
    }

    /**
     * IDs equal the position, so every row after a removed one gets a new ID.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position is its own view type, so a holder is only reused for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
        return NotificationViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_notification, parent, false))
    }


    inner class NotificationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var profileImage: AppCompatImageView = itemView.findViewById(R.id.img_profile)
        var messageText: AppCompatTextView = itemView.findViewById(R.id.tv_message)
        var cardView: CardView = itemView.findViewById(R.id.card_view)
        var mingleImage: AppCompatImageView = itemView.findViewById(R.id.img_mingle)
        var timeText: AppCompatTextView = itemView.findViewById(R.id.tv_time)
        var commentLayout: LinearLayoutCompat = itemView.findViewById(R.id.ll_comment)
        var commentText: AppCompatTextView = itemView.findViewById(R.id.tv_comment)
        var requestLayout: LinearLayoutCompat = itemView.findViewById(R.id.ll_request)
        var acceptButton: AppCompatTextView = itemView.findViewById(R.id.tv_accept)
        var rejectButton: AppCompatTextView = itemView.findViewById(R.id.tv_reject)
    }



    companion object //static methods
    {
        /**
         * Method to Accept/Reject circle request.
         * @param type is the request which user has to perform.
         * @param position is target item object index in list.
         */
        @JvmStatic
        fun postCircleAction(notificationAdapter: NotificationAdapter, position: Int, type: String) {
            // An empty list skips the call. Otherwise position must be in range and action_id must
            // be non-null, or this throws.
            if (notificationAdapter.notifications.isNotEmpty()) {
                val map = HashMap<String, String>()
                map["request_id"] = notificationAdapter.notifications[position].action_id!!

                // The stored user id becomes an empty string when none is saved.
                map["user_id"] = notificationAdapter.context.getSharedPreferences("TaltaRel", Context.MODE_PRIVATE).getString("user_id", "")!!

                map["action"] = type

                // A new client is built on each call, with 60-second connect, read and write
                // timeouts.
                val retrofit = Retrofit.Builder()
                    .baseUrl(apiBaseUrl())
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS).addInterceptor(AuthHeaderInterceptor(notificationAdapter.context)).build())
                    .build()

                val call = retrofit.create(ApiInterface::class.java).manageCircleRequest(map)
                // On a 200 status, CircleRequestCallback removes the row that was at
                // position, where it stands then.
                NetworkCallHandler(notificationAdapter.context, call, true, notificationAdapter.context.getString(R.string.loading), CircleRequestCallback(notificationAdapter, position))
            }
        }

        /**
         * Method to Accept/Reject mingle request.
         * @param type is the request which user has to perform.
         * @param position is target item object index in list.
         */
        @JvmStatic
        fun postParticipateAction(notificationAdapter: NotificationAdapter, position: Int, type: String) {
            // Same rules as postCircleAction: position in range and a non-null action_id.
            if (notificationAdapter.notifications.isNotEmpty()) {
                val map = HashMap<String, String>()
                map["request_id"] = notificationAdapter.notifications[position].action_id!!
                map["user_id"] = notificationAdapter.context.getSharedPreferences("TaltaRel", Context.MODE_PRIVATE).getString("user_id", "")!!

                map["action"] = type

                val retrofit = Retrofit.Builder()
                    .baseUrl(apiBaseUrl())
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS).addInterceptor(AuthHeaderInterceptor(notificationAdapter.context)).build())
                    .build()

                val call = retrofit.create(ApiInterface::class.java).manageMingleParticipateRequests(map)
                // On a 200 status, ParticipateRequestCallback removes the row that was
                // at position, where it stands then.
                NetworkCallHandler(notificationAdapter.context, call, true, notificationAdapter.context.getString(R.string.loading), ParticipateRequestCallback(notificationAdapter, position))


            }
        }
    }
}
