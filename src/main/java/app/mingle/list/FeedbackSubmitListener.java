/*
 * Sends a report about a mingle once a feedback type is chosen in the report dialog. If the chosen
 * type id is null, empty or "null", the dialog stays open and please_select_keyword is shown as a
 * toast. Otherwise the dialog closes, the comment is read, and mingle_id, type_id and comment are
 * posted through submitMingleFeedback. The type id comes through an ObjectRef of the kind that
 * KeywordTagListener fills when a tag is tapped.
 */
package app.mingle.list;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.taltarel.R;
import com.taltarel.models.CommonModel;
import com.taltarel.restapi.ApiInterface;

import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import app.util.AndroidExtensionsKt;
import app.network.NetworkCallHandler;
import kotlin.jvm.internal.Ref.ObjectRef;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;

public final class FeedbackSubmitListener implements View.OnClickListener {

  public final MingleListAdapter owner;
  public final ObjectRef selectedType;
  public final AlertDialog dialog;
  public final TextInputEditText commentInput;
  public final int position;

  public FeedbackSubmitListener(MingleListAdapter adapter, ObjectRef objectRef, AlertDialog alertDialog, TextInputEditText textInputEditText, int i) {
    this.owner = adapter;
    this.selectedType = objectRef;
    this.dialog = alertDialog;
    this.commentInput = textInputEditText;
    this.position = i;
  }

  @Override
  public final void onClick(View view) {
    String str = (String) this.selectedType.element;
    if (str != null && str.length() > 0 && !"null".equalsIgnoreCase(str)) {
      String comment;
      this.dialog.dismiss();
      // The comment is not checked, so an empty comment is sent as it is.
      comment = AndroidExtensionsKt.text(this.commentInput);

      MingleListAdapter adapter = this.owner;
      int position = this.position;
      String typeId = (String) this.selectedType.element;
      // With an empty mingle list nothing is sent, even though the dialog has already closed.
      if (!adapter.mingles.isEmpty()) {
        HashMap<String, String> map = new HashMap<>();
        // The position was fixed when this listener was made, and a null mingle id makes
        // requireNonNull throw NullPointerException before any request is built.
        String id = adapter.mingles.get(position).getId();
        Objects.requireNonNull(id);
        map.put("mingle_id", id);
        map.put("type_id", typeId);
        map.put("comment", comment);
        Context context = adapter.context;
        Retrofit.Builder retrofitBuilder = AndroidExtensionsKt.newRetrofitBuilder(context);
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        TimeUnit unit = TimeUnit.SECONDS;
        // A new Retrofit service is built for each submit, with connect, read and write timeouts
        // of 60 seconds each.
        Call<CommonModel> call = AndroidExtensionsKt.createService(AndroidExtensionsKt.buildRetrofit(context,
            clientBuilder.connectTimeout(60L, unit).readTimeout(60L, unit).writeTimeout(60L, unit), retrofitBuilder,
            AndroidExtensionsKt.apiBaseUrl()), ApiInterface.class).submitMingleFeedback(map);
        Context loadingContext = adapter.context;
        String loading = loadingContext.getString(R.string.loading);
        // The result goes to MingleToastCallback, which gets the adapter but not the position.
        new NetworkCallHandler(loadingContext, call, true, loading, new MingleToastCallback(adapter));
      }
    } else {
      Context context = this.owner.context;
      String string = context.getString(R.string.please_select_keyword);
      if (context != null && string.length() > 0 && !"null".equalsIgnoreCase(string)) {
        // The toast sits at the bottom centre, lifted 2 pixels.
        Toast toast = Toast.makeText(context, string, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 2);
        toast.show();
      }
    }
  }

}
