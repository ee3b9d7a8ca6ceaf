/*
 * Asks the user to confirm leaving a circle, then sends a removal request for the inner circle
 * entry at the captured position. On confirm, it builds a Retrofit service with 60-second connect,
 * read and write timeouts. It calls removeFromCircle with the entry's id and type "inner", and
 * hands the call to NetworkCallHandler with a loading message. RemoveMemberCallback updates the
 * list when the answer comes back, and Cancel only dismisses the dialog.
 */
package app.mingle.list;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.taltarel.R;
import com.taltarel.models.CircleImInModel;
import com.taltarel.models.CommonModel;
import com.taltarel.restapi.ApiInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;

import app.util.AndroidExtensionsKt;
import app.network.NetworkCallHandler;

public final class RemoveCircleClickListener implements View.OnClickListener {
    public final CircleMembersAdapter adapter;
    public final int position;

    public RemoveCircleClickListener(CircleMembersAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(adapter.context);
        alertBuilder.setTitle(adapter.context.getString(R.string.alert));
        alertBuilder.setMessage(adapter.context.getString(R.string.leave_circle__message))
                .setPositiveButton(adapter.context.getString(R.string.leave), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no list, confirming sends nothing. The position must still be in
                        // range when the user confirms, or get throws an
                        // IndexOutOfBoundsException.
                        if (adapter.circleImInModel.getInner_circle() != null) {
                            HashMap<String, String> map = new HashMap<>();
                            ArrayList<CircleImInModel.Result.CircleMates.InnerCircle> innerCircles =
                                    adapter.circleImInModel.getInner_circle();
                            Objects.requireNonNull(innerCircles);
                            // The entry's id must be non-null. requireNonNull throws before any
                            // request is built.
                            String id = innerCircles.get(position).getId();
                            Objects.requireNonNull(id);
                            map.put("id", id);
                            map.put("type", "inner");

                            Context context = adapter.context;
                            Retrofit.Builder retrofitBuilder = AndroidExtensionsKt.newRetrofitBuilder(context);
                            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                            TimeUnit unit = TimeUnit.SECONDS;
                            // A new client and Retrofit instance are built on every confirmation,
                            // each using the same base URL from apiBaseUrl.
                            Call<CommonModel> removeMemberCall = AndroidExtensionsKt.createService(
                                    AndroidExtensionsKt.buildRetrofit(context,
                                            clientBuilder.connectTimeout(60L, unit).readTimeout(60L, unit)
                                                    .writeTimeout(60L, unit),
                                            retrofitBuilder,
                                            AndroidExtensionsKt.apiBaseUrl()),
                                    ApiInterface.class).removeFromCircle(map);

                            String loading = adapter.context.getString(R.string.loading);
                            // The callback holds the same adapter and position, so it removes
                            // exactly the row this dialog was opened for.
                            RemoveMemberCallback callback = new RemoveMemberCallback(adapter, position);
                            new NetworkCallHandler(adapter.context, removeMemberCall, true, loading, callback);
                        }
                    }
                }).setNegativeButton(
                        adapter.context.getString(R.string.cancel),
                        DismissDialogListener.INSTANCE
                );
        // A new dialog is built and shown on every click of the remove icon.
        alertBuilder.create().show();
    }
}
