/*
 * Lists incoming circle requests, each with message text, profile picture and accept and reject
 * buttons. Every bind builds fresh ResponseClickListener instances carrying 0 or 1, the row
 * position and this adapter. sendRequestAction posts a request id, the stored user id and an
 * action through a newly built Retrofit client. RequestListCallback then removes the row on
 * success, so positions held by listeners rely on the rebind that follows a removal.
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
import unnamed.ResponseClickListener
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class RequestAdapter(
    val context: Context,
    val coordinator: CoordinatorLayout,
    val requests: ArrayList<RequestModel.Result>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = requests.size

    /**
     * Every position is its own view type, so the recycled pool never hands one row's holder to
     * another row.
     */
    override fun getItemViewType(position: Int): Int = position

    /**
     * Ids follow position, so after a removal the rows below take new ids.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // This cast holds because onCreateViewHolder returns only RequestViewHolder.
        holder as RequestViewHolder

        val result = requests[position]
        holder.messageView.text = result.text.valueOrEmpty()

        // Without a user, no image is loaded and the view keeps whatever drawable it already had.
        if (result.user != null) {
            val image = result.user!!.profile_picture.valueOrEmpty()
            context.loadImage(image, holder.profileImage, R.drawable.ic_default_user)
        }

        // Listeners are recreated on each bind so they carry the current position. Accept passes 0
        // and reject passes 1.
        holder.acceptButton.setOnClickListener(ResponseClickListener(0, position, this))
        holder.rejectButton.setOnClickListener(ResponseClickListener(1, position, this))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // With attachToRoot false, RecyclerView attaches the inflated view itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_circle_request, parent, false)
        return RequestViewHolder(view)
    }

    inner class RequestViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var messageView: AppCompatTextView = view.findViewById(R.id.tv_message)
        var acceptButton: AppCompatTextView = view.findViewById(R.id.tv_accept)
        var rejectButton: AppCompatTextView = view.findViewById(R.id.tv_reject)
        var profileImage: AppCompatImageView = view.findViewById(R.id.img_profile)
    }

    companion object {

        /**
         * Posts the given action for the request at [position] to the server.
         */
        @JvmStatic
        fun sendRequestAction(adapter: RequestAdapter, position: Int, action: String) {


            // An empty list sends nothing.
            if (adapter.requests.isNotEmpty()) {

                val map = HashMap<String, String>()
                // A null id throws here, before any client or call is built.
                map["request_id"] = adapter.requests[position].id!!
                // Reads user_id from the private "TaltaRel" preferences and falls back to an
                // empty string when it is absent.
                map["user_id"] = adapter.context
                    .getSharedPreferences("TaltaRel", Context.MODE_PRIVATE)
                    .getString("user_id", "")!!
                // The action string is sent exactly as the caller passed it.
                map["action"] = action

                val mContext = adapter.context
                // Each call builds a new client with 60-second connect, read and write timeouts.
                // AuthHeaderInterceptor runs on every request it sends.
                val client = OkHttpClient.Builder()
                    .connectTimeout(60L, TimeUnit.SECONDS)
                    .readTimeout(60L, TimeUnit.SECONDS)
                    .writeTimeout(60L, TimeUnit.SECONDS)
                    .addInterceptor(AuthHeaderInterceptor(mContext))
                    .build()
                val retrofit = Retrofit.Builder()
                    .baseUrl(apiBaseUrl())
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                val apiInterface = retrofit.create(ApiInterface::class.java)
                // The body type is erased here, so RequestListCallback casts the body to
                // RequestModel.
                val call: Call<*> =
                    apiInterface.manageCircleRequest(map)

                // The call goes to NetworkCallHandler with a loading text. Its reply reaches a
                // RequestListCallback bound to this adapter and position.
                NetworkCallHandler(
                    mContext, call, true, mContext.getString(R.string.loading),
                    RequestListCallback(
                        adapter,
                        position
                    )
                )
            }
        }
    }
}
