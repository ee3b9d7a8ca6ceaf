/*
 * Shows one row per participation request, with its text, the requester's picture, and accept and
 * reject buttons. The buttons get InviteResponseClickListener instances built with 0 or 1 and the
 * row's position. postRequestAction sends one of these answers to the server. It builds a form map
 * from the request at a position, the stored user_id and the action. It then makes a Retrofit call
 * to manageMingleParticipateRequests, and NetworkCallHandler runs the call with
 * RequestActionCallback handling the response.
 */
package app.mingle.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import app.network.AuthHeaderInterceptor
import app.network.NetworkCallHandler
import app.util.apiBaseUrl
import app.util.loadImage
import app.util.valueOrEmpty
import com.taltarel.R
import com.taltarel.models.RequestModel
import com.taltarel.restapi.ApiInterface
import unnamed.InviteResponseClickListener
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Adapter class to bind list of requests with views.
 * Attaches accept/reject click listeners to each item of RecyclerView.
 * [requests] is the list of requests for initial view.
 *
 */
class ParticipateRequestAdapter(val context: Context, val coordinatorLayout: CoordinatorLayout, val requests: ArrayList<RequestModel.Result>) : RecyclerView.Adapter<ParticipateRequestAdapter.ParticipateViewHolder>() {

    /**
     * Each bind creates new listeners that hold this position, so a button refers to the row index
     * as of its most recent bind.
     */
    override fun onBindViewHolder(holder: ParticipateViewHolder, position: Int) {
        val request = requests[position]
        holder.messageText.text = request.text.valueOrEmpty()
        // If a request has no user, no image is loaded, and the view keeps whatever it already
        // shows.
        request.user?.let { context.loadImage(it.profile_picture.valueOrEmpty(), holder.profileImage, R.drawable.ic_default_user) }

        holder.acceptButton.setOnClickListener(InviteResponseClickListener(0, position, this))
        holder.rejectButton.setOnClickListener(InviteResponseClickListener(1, position, this))
    }


    override fun getItemCount(): Int {
        return requests.size
    }

    /**
     * Ids are just indexes, so a row's id changes whenever rows before it are removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Using the position as the view type makes each row its own type. A holder is then reused
     * only for the same index, and each index gets its own inflated view.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParticipateViewHolder {
        return ParticipateViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_participate_request, parent, false))
    }


    inner class ParticipateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var messageText: AppCompatTextView = itemView.findViewById(R.id.tv_message)
        var acceptButton: AppCompatTextView = itemView.findViewById(R.id.tv_accept)
        var rejectButton: AppCompatTextView = itemView.findViewById(R.id.tv_reject)
        var profileImage: AppCompatImageView = itemView.findViewById(R.id.img_profile)

    }

    companion object //static method
    {
        /**
         * Method to accept/refuse user request.
         * @param position is the target item object index in list
         * @param type is the request which user has to perform(accept/refuse)
         */
        @JvmStatic
        fun postRequestAction(participateRequestAdapter: ParticipateRequestAdapter, position: Int, type: String) {
            // Nothing is sent when the list is empty.
            if (participateRequestAdapter.requests.isNotEmpty()) {
                val map = HashMap<String, String>()
                // If the request has no id, this throws before any call is made.
                map["request_id"] = participateRequestAdapter.requests[position].id!!

                // If no user_id is stored, getString returns its default, the empty string.
                map["user_id"] = participateRequestAdapter.context.getSharedPreferences("TaltaRel", Context.MODE_PRIVATE).getString("user_id", "")!!

                map["action"] = type

                // A new client is built on every call, with 60-second connect, read and write
                // timeouts and the auth header interceptor.
                val retrofit = Retrofit.Builder()
                    .baseUrl(apiBaseUrl())
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS).addInterceptor(AuthHeaderInterceptor(participateRequestAdapter.context)).build())
                    .build()

                val call = retrofit.create(ApiInterface::class.java).manageMingleParticipateRequests(map)
                // The adapter and position go to RequestActionCallback, which handles the response
                // for that row.
                NetworkCallHandler(participateRequestAdapter.context, call, true, participateRequestAdapter.context.getString(R.string.loading), RequestActionCallback(participateRequestAdapter, position))


            }
        }
    }
}
