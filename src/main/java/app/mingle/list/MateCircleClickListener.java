/*
 * Reacts to a tap on a SelectCircleAdapter row in one of two ways set by the adapter's type. In
 * "is_circle" or "is_interest" mode it flips the row's local selected flag and rebinds the list;
 * in "is_profile" mode it sends a request that adds or removes the adapter's user in the tapped
 * circle and hands it to NetworkCallHandler with a MatesToggleCallback. Any other adapter type
 * makes the tap do nothing.
 */
package app.mingle.list;

import android.content.Context;
import android.view.View;

import app.util.AndroidExtensionsKt;

import com.taltarel.R;
import com.taltarel.models.MatesModel;
import com.taltarel.models.SelectCircleModel;
import com.taltarel.restapi.ApiInterface;

import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import app.network.NetworkCallHandler;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;

/**
 * This listener class handles clicks on a circle item:
 * it toggles the selection, or adds or removes the mate in that circle
 */
public final class MateCircleClickListener implements View.OnClickListener {

    private final SelectCircleAdapter adapter;
    /**
     * The row's selected value captured when it was bound, not read again at click time.
     */
    private final String type;
    private final SelectCircleModel.Result result;
    private final int position;

    public MateCircleClickListener(SelectCircleAdapter adapter, String type,
                                   SelectCircleModel.Result result, int position) {
        this.adapter = adapter;
        this.type = type;
        this.result = result;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        Call<MatesModel> call;
        if ("is_circle".equals(this.adapter.type) || "is_interest".equals(this.adapter.type)) {
            // Y becomes N and N becomes Y, compared without case; any other value is left
            // unchanged but the list is still refreshed.
            if ("Y".equalsIgnoreCase(this.type)) {
                this.result.set_selected("N");
            } else if ("N".equalsIgnoreCase(this.type)) {
                this.result.set_selected("Y");
            }
            // Rebinding every row builds new listeners, so each one captures the flag just set.
            this.adapter.notifyDataSetChanged();
        } else if ("is_profile".equals(this.adapter.type)) {
            if (!adapter.items.isEmpty()) {
                HashMap<String, String> map = new HashMap<>();
                String id = adapter.items.get(position).getId();
                Objects.requireNonNull(id);
                map.put("circle_id", id);
                map.put("mate_id", adapter.userId);
                String is_mate = adapter.items.get(position).is_mate();
                // null, "" and the text "null" all end up in the default case below.
                if (is_mate == null || is_mate.length() <= 0 || "null".equalsIgnoreCase(is_mate)) {
                    is_mate = "";
                }
                // Example: is_mate "2" sends circle_id, mate_id set to the adapter's userId,
                // status "2" and action "delete"; status "0" is the only one that sends "add".
                switch (is_mate) {
                    case "0":
                        map.put("status", "0");
                        map.put("action", "add");
                        break;
                    case "1":
                        map.put("status", "1");
                        map.put("action", "delete");
                        break;
                    case "2":
                        map.put("status", "2");
                        map.put("action", "delete");
                        break;
                    default:
                        // Unknown mate status: nothing to send
                        return;
                }

                Retrofit.Builder retrofitBuilder = AndroidExtensionsKt.newRetrofitBuilder(adapter.context);
                OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                TimeUnit unit = TimeUnit.SECONDS;
                // Same 60-second connect, read and write timeouts as the comment delete request.
                call = AndroidExtensionsKt.createService(AndroidExtensionsKt.buildRetrofit(adapter.context,
                        clientBuilder.connectTimeout(60L, unit).readTimeout(60L, unit).writeTimeout(60L, unit), retrofitBuilder,
                        AndroidExtensionsKt.apiBaseUrl()), ApiInterface.class).manageCircleMates(map);
                Context context = adapter.context;
                String string = context.getString(R.string.loading);
                new NetworkCallHandler(context, call, true, string, new MatesToggleCallback(adapter, position));
            }
        }
    }
}
