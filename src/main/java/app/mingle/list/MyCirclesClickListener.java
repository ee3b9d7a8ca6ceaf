/*
 * Chooses between two actions by type; the fields are public and final, so a listener keeps the
 * adapter and circle it was built with.
 */
package app.mingle.list;

import android.view.View;

import com.taltarel.R;
import com.taltarel.models.MyCircleModel;

import app.listeners2.TripleStringListener;
import app.util.AppUtilsKt;

/**
 * Click on a row of MyCirclesAdapter. Type 0 (the circle image) shows the circle name in a
 * snackbar; type 1 (the add-mates button) asks the host screen to add mates to the circle.
 */
public final class MyCirclesClickListener implements View.OnClickListener {

  public final int type;
  public final MyCirclesAdapter adapter;
  public final MyCircleModel.Result circle;

  public MyCirclesClickListener(int type, MyCirclesAdapter adapter, MyCircleModel.Result circle) {
    this.type = type;
    this.adapter = adapter;
    this.circle = circle;
  }

  @Override
  public final void onClick(View view) {
    // Any type other than 0 runs the second branch, which casts the adapter's context to
    // TripleStringListener and throws ClassCastException if it is not one.
    if (this.type == 0) {
      String text = AppUtilsKt.valueOrEmpty(this.circle.getName()) + " " + this.adapter.context.getString(R.string.circles);
      AppUtilsKt.showSnackbar(this.adapter.coordinatorLayout, text);
    } else {
      ((TripleStringListener) this.adapter.context).onNotice(AppUtilsKt.valueOrEmpty(this.circle.getId()));
    }
  }
}
