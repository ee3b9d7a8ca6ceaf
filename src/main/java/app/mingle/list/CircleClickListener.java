/*
 * Shows a snackbar naming a circle when its image is tapped: the name goes through valueOrEmpty,
 * then a space, then the circles string, shown on the adapter's coordinator layout.
 */
package app.mingle.list;

import android.view.View;

import com.taltarel.R;
import com.taltarel.models.CircleImInModel;

import app.util.AppUtilsKt;

public final class CircleClickListener implements View.OnClickListener {

  public final CirclesAdapter adapter;
  public final CircleImInModel.Result.CircleMates mates;

  public CircleClickListener(CirclesAdapter circlesAdapter, CircleImInModel.Result.CircleMates item) {
    this.adapter = circlesAdapter;
    this.mates = item;
  }

  @Override
  public final void onClick(View view) {
    StringBuilder sb = new StringBuilder();
    sb.append(AppUtilsKt.valueOrEmpty(this.mates.getName()));
    sb.append(" ");
    sb.append(this.adapter.context.getString(R.string.circles));
    // A circle named Hikers gives "Hikers " followed by the circles string.
    AppUtilsKt.showSnackbar(this.adapter.coordinatorLayout, sb.toString());
  }

}
