/*
 * Lists the circles the user is in, one row each, with the circle image, a horizontal list of its
 * members fed by CircleMembersAdapter, and a remove button. Binding attaches CircleClickListener
 * to the image, which shows the circle's name, and LeaveCircleClickListener to the remove button,
 * which confirms and asks the server to remove the circle. Both listeners read this adapter's
 * context and coordinator layout at click time. The circles list supplies the row count, the bound
 * item and the id sent on removal.
 */
package app.mingle.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.taltarel.R;
import com.taltarel.models.CircleImInModel;

import java.util.ArrayList;

import app.util.AndroidExtensionsKt;

public final class CirclesAdapter extends DeletableListAdapter<CircleImInModel.Result.CircleMates> {

  public final Context context;
  public final CoordinatorLayout coordinatorLayout;
  public final ArrayList<CircleImInModel.Result.CircleMates> circles;

  /**
   * Keeps its own reference to the list it also passes to the superclass, and getItemCount and
   * binding read that reference.
   */
  public CirclesAdapter(Context context, CoordinatorLayout coordinatorLayout, ArrayList<CircleImInModel.Result.CircleMates> arrayList) {
    super(context, coordinatorLayout, arrayList);
    this.context = context;
    this.coordinatorLayout = coordinatorLayout;
    this.circles = arrayList;
  }

  @Override
  public int getItemCount() {
    return this.circles.size();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder v, int i) {
    CirclesAdapter.CircleViewHolder holder = (CirclesAdapter.CircleViewHolder) v;
    CircleImInModel.Result.CircleMates mates = this.circles.get(i);
    // A new member adapter is built on every bind, so the nested list always shows the members of
    // the circle now at this position.
    holder.recycler.setAdapter(new CircleMembersAdapter(this.context, this.coordinatorLayout, mates));

    Context context = this.context;
    String image = mates.getImage();
    // A null, empty or "null" (any case) image string is replaced by an empty string before
    // loading.
    if (image == null || image.length() == 0 || "null".equalsIgnoreCase(image)) {
      image = "";
    }

    AppCompatImageView imageView = holder.image;
    // The placeholder and the error image are both the default interest drawable, and every cached
    // form is kept on disk.
    if (context != null && imageView != null) {
      RequestOptions options = new RequestOptions().centerCrop()
          .placeholder(R.drawable.ic_default_interest).error(R.drawable.ic_default_interest)
          .diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH);
      Glide.with(context).load(image).apply(options).into(imageView);
    }
    holder.image.setOnClickListener(new CircleClickListener(this, mates));
    // The position is captured at bind time, and the listener later looks the circle up by this
    // index.
    holder.removeButton.setOnClickListener(new LeaveCircleClickListener(this, i));
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    View view = AndroidExtensionsKt.inflate(viewGroup, R.layout.item_circles_im_in, viewGroup, false);
    return new CirclesAdapter.CircleViewHolder(view);
  }

  @Override
  public long getItemId(int i) {
    return (long) i;
  }

  @Override
  public int getItemViewType(int i) {
    // Each position is its own view type, so RecyclerView only reuses a holder for the same
    // position.
    return i;
  }

  public final class CircleViewHolder extends RecyclerView.ViewHolder {

    public AppCompatImageView image;
    public AppCompatImageView removeButton;
    public RecyclerView recycler;

    public CircleViewHolder(View view) {
      super(view);
      this.image = view.findViewById(R.id.img_circles);
      this.removeButton = view.findViewById(R.id.img_remove);
      this.recycler = view.findViewById(R.id.recycler_view);
      this.recycler.setLayoutManager(new LinearLayoutManager(CirclesAdapter.this.context,RecyclerView.HORIZONTAL,false));
      this.recycler.setItemAnimator(new DefaultItemAnimator());
    }

  }

}
