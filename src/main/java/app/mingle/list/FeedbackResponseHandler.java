/*
 * Handles the server reply that lists feedback types for reporting a mingle. A "200" status
 * refills the shared SessionStore.feedbackTypeResults and, if the list then has entries, opens the
 * report dialog for the stored position. A "401" status logs out with the server message, and any
 * other status shows that message as a toast. Network errors and missing bodies become short
 * toasts.
 */
package app.mingle.list;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import app.network.NetworkCallHandler;
import app.util.AppUtilsKt;
import app.util.SessionStore;
import com.taltarel.R;
import com.taltarel.models.FeedbackTypeModel;

import java.util.ArrayList;

import retrofit2.Response;

public final class FeedbackResponseHandler implements NetworkCallHandler.Listener {

  public final MingleListAdapter adapter;
  public final int position;

  public FeedbackResponseHandler(MingleListAdapter adapter, int i) {
    this.adapter = adapter;
    this.position = i;
  }


  @Override
  public void onError(int statusCode, String strMsg) {
    Context context = this.adapter.context;
    // Shows only a message that is not empty and not "null" in any case, placed at the bottom
    // centre and lifted 2 pixels.
    if (context != null && strMsg.length() > 0 && !"null".equalsIgnoreCase(strMsg)) {
      Toast toast = Toast.makeText(context, strMsg, Toast.LENGTH_SHORT);
      toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 2);
      toast.show();
    }
  }

  @Override
  public <T> void onSuccess(Response<T> jsonResponse) {
    try {
      // The cast expects a FeedbackTypeModel body, so any other body type throws here and ends in
      // the catch below.
      FeedbackTypeModel body = (FeedbackTypeModel) jsonResponse.body();
      if (body != null) {
        String status = AppUtilsKt.valueOrEmpty(body.getStatus());
        String message = AppUtilsKt.valueOrEmpty(body.getMessage());

        // Any status that matches no case, e.g. "500", falls to the toast branch.
        switch (status) {
          case "200":
            ArrayList<FeedbackTypeModel.Result> results = SessionStore.feedbackTypeResults;
            // The shared list is cleared first. If the result list is null, addAll below throws
            // and the list stays empty.
            results.clear();
            ArrayList<FeedbackTypeModel.Result> result = body.getResult();
            results.addAll(result);
            if (!results.isEmpty()) {
              // showReportDialog reads the shared list, so the list has to be refilled before this
              // call.
              MingleListAdapter.showReportDialog(this.adapter, this.position);
            }
            break;
          case "401":
            AppUtilsKt.logoutAndRedirect(this.adapter.context, message);
            break;
          default:
            AppUtilsKt.showToast(this.adapter.context, message);
            break;
        }
      } else {
        Context context = this.adapter.context;
        String string = context.getString(R.string.response_error);
        if (context != null && string.length() > 0 && !"null".equalsIgnoreCase(string)) {
          Toast toast = Toast.makeText(context, string, Toast.LENGTH_SHORT);
          toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 2);
          toast.show();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
