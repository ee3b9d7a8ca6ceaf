/*
 * Handles taps on a mate row in AddLinkMatesAdapter in one of two modes, chosen by
 * adapter.activityType. In "is_add_mates" mode it builds a request map from the list entry at
 * position and makes a new Retrofit client with 60-second timeouts and an AuthHeaderInterceptor.
 * It then sends manageCircleMates through NetworkCallHandler, and MatesResponseCallback receives
 * the result. In any other mode it switches this mate's mate_status between "0" and "2" on the
 * device, reports the change to the hosting context, and redraws the list.
 */
package app.mingle.list

import android.view.View
import app.listeners2.LinkUpdateListener
import app.network.AuthHeaderInterceptor
import app.network.NetworkCallHandler
import app.util.apiBaseUrl
import app.util.valueOrEmpty
import com.taltarel.R
import com.taltarel.models.MatesModel
import com.taltarel.restapi.ApiInterface
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class MateClickListener(private val adapter: AddLinkMatesAdapter,
                        private val position: Int,
                        private val linkStatus: String,
                        private val mate: MatesModel.Result) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (adapter.activityType == "is_add_mates") {

            // When the list is empty, nothing is sent.
            if (adapter.arrayList.isNotEmpty()) {

                val map = HashMap<String, String>()
                map["circle_id"] = adapter.circleId
                // The mate is read from adapter.arrayList at position, not from mate, so position must
                // still be a valid index into that list.
                map["mate_id"] = adapter.arrayList[position].id!!
                val status = adapter.arrayList[position].mate_status.valueOrEmpty()

                // "0" asks to add, while "1" and "2" both ask to delete, and the status is sent
                // back unchanged. Example: status "1" gives {circle_id, mate_id, status="1",
                // action="delete"}. Any other status leaves out status and action, but the request
                // is still sent.
                when (status) {

                    "0" -> {
                        map["status"] = "0"
                        map["action"] = "add"
                    }
                    "1" -> {
                        map["status"] = "1"
                        map["action"] = "delete"
                    }
                    "2" -> {
                        map["status"] = "2"
                        map["action"] = "delete"
                    }

                }

                // A new OkHttp client and Retrofit instance are built on every tap and are not
                // kept afterwards.
                val retrofitBuilder = Retrofit.Builder()
                val unit = TimeUnit.SECONDS
                val client = OkHttpClient.Builder()
                        .connectTimeout(60L, unit)
                        .readTimeout(60L, unit)
                        .writeTimeout(60L, unit)
                        .addInterceptor(AuthHeaderInterceptor(adapter.context))
                        .build()
                // The Gson converter turns the response body into the MatesModel that the Call
                // declares.
                val retrofit = retrofitBuilder
                        .baseUrl(apiBaseUrl())
                        .client(client)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build()
                val call: Call<MatesModel> = retrofit.create(ApiInterface::class.java).manageCircleMates(map)

                // The same position goes to MatesResponseCallback, so the reply can be tied back
                // to the tapped row.
                NetworkCallHandler(
                        adapter.context,
                        call,
                        true,
                        adapter.context.getString(R.string.loading),
                        MatesResponseCallback(adapter, position)
                )

            }


        } else {

            // "0" becomes "2" through onLink, and "2" goes back to "0" through onUpdate. The
            // context must implement LinkUpdateListener, or the cast throws.
            when (linkStatus) {

                "0" -> {
                    // The branch follows linkStatus as it was given when the listener was made,
                    // not the current mate.mate_status. The model is changed before the listener
                    // call, so the new status is already set when that call runs.
                    mate.mate_status = "2"
                    (adapter.context as LinkUpdateListener).onLink(mate.id!!)
                }
                "2" -> {
                    mate.mate_status = "0"
                    (adapter.context as LinkUpdateListener).onUpdate(mate.id!!)
                }

            }
            // The whole list is redrawn, even when linkStatus was neither "0" nor "2" and nothing
            // changed.
            adapter.notifyDataSetChanged()

        }
    }

}
