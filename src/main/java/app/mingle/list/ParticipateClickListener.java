/*
 * Sends a join or leave request for one mingle when its row control is tapped. The click reads the
 * mingle id from the adapter's list at the stored position and builds a new OkHttp client with
 * 60-second timeouts and an auth header interceptor, plus a Retrofit instance with a Gson
 * converter. The call then goes to NetworkCallHandler with a loading text and a callback that gets
 * the adapter, position and tick image. The callback type follows the branch taken.
 */
package app.mingle.list;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import app.network.AuthHeaderInterceptor;
import app.network.NetworkCallHandler;
import app.util.AndroidExtensionsKt;
import com.taltarel.R;
import com.taltarel.models.CommentsModelAdd;
import com.taltarel.models.CommonModel;
import com.taltarel.restapi.ApiInterface;

import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.TimeUnit;


import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Toggles participation for one mingle row: action "3" (not joined) sends an add request, and
 * anything else sends a delete.
 */
public final class ParticipateClickListener implements View.OnClickListener {
    /**
     * Position captured when the row was bound; it must still index the same mingle when the tap
     * arrives.
     */
    public final int position;

    /**
     * Participation state of the row; only "3" selects the add branch.
     */
    public final String action;

    public final MingleListAdapter owner;

    /**
     * Kept so the tick image can be handed to the callback for updating.
     */
    public final MingleListAdapter.MingleViewHolder holder;


    @Override
    public final void onClick(View it) {
        // Compared ignoring case, and a null action falls through to delete.
        if ("3".equalsIgnoreCase(action)) {
            MingleListAdapter adapter = this.owner;
            int itemPosition = this.position;
            AppCompatImageView tickImage = this.holder.getTickImage();
            // An empty list skips the request; a non-empty list must still contain the stored
            // position, or get throws.
            if (!adapter.mingles.isEmpty()) {
                HashMap<String, String> map = new HashMap<>();
                map.put("action", "add");
                String id = adapter.mingles.get(itemPosition).getId();
                // A mingle without an id throws NullPointerException before any request is built.
                Objects.requireNonNull(id);
                map.put("mingle_id", id);
                Context context = adapter.context;
                Retrofit.Builder builder = new Retrofit.Builder();
                OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                TimeUnit unit = TimeUnit.SECONDS;
                // A fresh client is built on every tap, each with 60-second connect, read and
                // write timeouts and the auth interceptor.
                OkHttpClient client = clientBuilder.connectTimeout(60L, unit).readTimeout(60L, unit).writeTimeout(60L, unit)
                        .addInterceptor(new AuthHeaderInterceptor(context)).build();
                // Responses are parsed by Gson into CommentsModelAdd for this call.
                Retrofit retrofit = builder.baseUrl(AndroidExtensionsKt.apiBaseUrl()).client(client)
                        .addConverterFactory(GsonConverterFactory.create()).build();
                Call<CommentsModelAdd> call = retrofit.create(ApiInterface.class).addParticipate(map);
                String loading = context.getString(R.string.loading);
                ParticipateAddCallback callback = new ParticipateAddCallback(adapter, itemPosition, tickImage);
                // The handler object is not kept; running the call and reporting to the callback
                // are left to NetworkCallHandler.
                new NetworkCallHandler(context, call, true, loading, callback);
            }
        }else {
            // This branch mirrors the add branch; it differs only in the "delete" action,
            // deleteParticipate, and the ParticipateRemoveCallback.
            MingleListAdapter adapter = this.owner;
            int itemPosition = this.position;
            AppCompatImageView tickImage = this.holder.getTickImage();
            if (!adapter.mingles.isEmpty()) {
                HashMap<String, String> map = new HashMap<>();
                map.put("action", "delete");
                String id = adapter.mingles.get(itemPosition).getId();
                Objects.requireNonNull(id);
                map.put("mingle_id", id);
                Context context = adapter.context;
                Retrofit.Builder builder = new Retrofit.Builder();
                OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                TimeUnit unit = TimeUnit.SECONDS;
                OkHttpClient client = clientBuilder.connectTimeout(60L, unit).readTimeout(60L, unit).writeTimeout(60L, unit)
                        .addInterceptor(new AuthHeaderInterceptor(context)).build();
                Retrofit retrofit = builder.baseUrl(AndroidExtensionsKt.apiBaseUrl()).client(client)
                        .addConverterFactory(GsonConverterFactory.create()).build();
                // Unlike the add call, the delete response is parsed into CommonModel.
                Call<CommonModel> call = retrofit.create(ApiInterface.class).deleteParticipate(map);
                String loading = context.getString(R.string.loading);
                ParticipateRemoveCallback callback = new ParticipateRemoveCallback(adapter, itemPosition, tickImage);
                new NetworkCallHandler(context, call, true, loading, callback);
            }
        }
    }

    /**
     * All four values are fixed for the lifetime of this listener.
     */
    public ParticipateClickListener(MingleListAdapter owner, String action, int position,   MingleListAdapter.MingleViewHolder holder) {
        this.owner = owner;
        this.action = action;
        this.position = position;
        this.holder = holder;
    }

}
