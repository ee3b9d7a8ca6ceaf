/*
 * Confirms and carries out leaving a circle from the circles list. A click opens an alert: Cancel
 * does nothing, through NoOpClickListener, while Leave posts the circle id with type "main" to
 * removeFromCircle. The reply then goes to RemoveMingleCallback, along with the adapter and the
 * stored position. That position is the index the row had when CirclesAdapter bound it, and the
 * circle is only looked up once Leave is pressed.
 */
package app.mingle.list;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.taltarel.R;
import com.taltarel.models.CommonModel;
import com.taltarel.restapi.ApiInterface;

import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import app.util.AndroidExtensionsKt;
import app.network.NetworkCallHandler;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;

public final class LeaveCircleClickListener implements View.OnClickListener {

  public final CirclesAdapter adapter;
  public final int position;

  public LeaveCircleClickListener(CirclesAdapter circlesAdapter, int i) {
    this.adapter = circlesAdapter;
    this.position = i;
  }

  @Override
  public final void onClick(View view) {
    androidx.appcompat.app.AlertDialog.Builder message = new androidx.appcompat.app.AlertDialog.Builder(this.adapter.context).setTitle(this.adapter.context.getString(R.string.alert)).setMessage(this.adapter.context.getString(R.string.leave_circle__message));
    message.setPositiveButton(this.adapter.context.getString(R.string.leave), new DialogInterface.OnClickListener() {

      @Override
      public final void onClick(DialogInterface dialogInterface, int i) {
        CirclesAdapter adapter = LeaveCircleClickListener.this.adapter;
        int position = LeaveCircleClickListener.this.position;
        // An empty circle list sends nothing, and a null circle id makes requireNonNull throw
        // NullPointerException before any request is made.
        if (!adapter.circles.isEmpty()) {
          HashMap<String, String> hashMap = new HashMap<>();
          String id = adapter.circles.get(position).getId();
          Objects.requireNonNull(id);
          hashMap.put("id", id);
          hashMap.put("type", "main");

          Context context = adapter.context;
          Retrofit.Builder retrofitBuilder = AndroidExtensionsKt.newRetrofitBuilder(context);
          OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
          TimeUnit unit = TimeUnit.SECONDS;
          // Each request builds a new Retrofit service with connect, read and write timeouts of 60
          // seconds.
          Call<CommonModel> removeCall = AndroidExtensionsKt.createService(AndroidExtensionsKt.buildRetrofit(context,
              clientBuilder.connectTimeout(60L, unit).readTimeout(60L, unit).writeTimeout(60L, unit), retrofitBuilder,
              AndroidExtensionsKt.apiBaseUrl()), ApiInterface.class).removeFromCircle(hashMap);
          // The reply goes to RemoveMingleCallback, which gets the same position that was used for
          // the lookup above.
          new NetworkCallHandler(
                  adapter.context,
                  removeCall, true,
                  adapter.context.getString(R.string.loading),
                  new RemoveMingleCallback(adapter, position));
        }
      }
    }).setNegativeButton(this.adapter.context.getString(R.string.cancel), NoOpClickListener.INSTANCE);
    AlertDialog create = message.create();
    create.show();
  }

}
