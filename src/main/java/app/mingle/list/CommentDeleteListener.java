/*
 * Handles the confirm button of a delete dialog for one row of a CommentsAdapter by sending a
 * delete request for that row's item. It reads the adapter's btnType to choose between the comment
 * and announcement endpoints, builds the request map from the item at the stored position, and
 * hands the call to NetworkCallHandler with a CommentDeleteCallback carrying the same adapter and
 * position. The position is fixed when the listener is built, so it must still index the same item
 * in adapter.items when the button is clicked.
 */
package app.mingle.list;

import android.content.Context;
import android.content.DialogInterface;

import app.util.AndroidExtensionsKt;
import app.network.NetworkCallHandler;

import com.taltarel.R;
import com.taltarel.models.CommonModel;
import com.taltarel.restapi.ApiInterface;

import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;

/**
 * This listener class is click listener for deleting a comment or an announcement
 *
 */

public final class CommentDeleteListener implements DialogInterface.OnClickListener {

    private final int position;
    private final CommentsAdapter adapter;

    public CommentDeleteListener(CommentsAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // With an empty list there is no item to delete, so the click sends nothing; the position
        // is not otherwise range-checked.
        if (!this.adapter.items.isEmpty()) {
            Call<CommonModel> call;
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("action", "delete");
            // Only "is_comments" goes to the comment endpoint; every other btnType, including
            // "is_announcements", is sent as an announcement delete keyed by announcement_id.
            if ("is_comments".equals(this.adapter.btnType)) {
                String id = this.adapter.items.get(this.position).getId();
                // A null id throws NullPointerException here, before any request is built.
                Objects.requireNonNull(id);
                hashMap.put("comment_id", id);
                Retrofit.Builder retrofitBuilder = AndroidExtensionsKt.newRetrofitBuilder(this.adapter.context);
                OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                TimeUnit unit = TimeUnit.SECONDS;
                // Connect, read and write timeouts on the client are each 60 seconds.
                call = AndroidExtensionsKt.createService(AndroidExtensionsKt.buildRetrofit(this.adapter.context,
                        clientBuilder.connectTimeout(60L, unit).readTimeout(60L, unit).writeTimeout(60L, unit), retrofitBuilder,
                        AndroidExtensionsKt.apiBaseUrl()), ApiInterface.class).manageComment(hashMap);
            } else {
                String id = this.adapter.items.get(this.position).getId();
                Objects.requireNonNull(id);
                hashMap.put("announcement_id", id);
                Retrofit.Builder retrofitBuilder = AndroidExtensionsKt.newRetrofitBuilder(this.adapter.context);
                OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                TimeUnit unit = TimeUnit.SECONDS;
                call = AndroidExtensionsKt.createService(AndroidExtensionsKt.buildRetrofit(this.adapter.context,
                        clientBuilder.connectTimeout(60L, unit).readTimeout(60L, unit).writeTimeout(60L, unit), retrofitBuilder,
                        AndroidExtensionsKt.apiBaseUrl()), ApiInterface.class).manageAnnouncements(hashMap);
            }
            Context context = this.adapter.context;
            String string = context.getString(R.string.loading);
            new NetworkCallHandler(context, call, true, string, new CommentDeleteCallback(this.adapter, this.position));
        }
    }
}
