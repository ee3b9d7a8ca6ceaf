/*
 * Lists the inner circle entries of a CircleImInModel.Result.CircleMates, showing each name, its
 * first letter and a remove icon. The remove icon gets a RemoveCircleClickListener holding the
 * bound position. After a confirmed removal, RemoveMemberCallback deletes that index from this
 * same inner circle list and notifies this adapter. The root layout is kept so that callback can
 * show its snackbar.
 */
package app.mingle.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.taltarel.R;
import com.taltarel.models.CircleImInModel;

import java.util.ArrayList;
import java.util.Objects;

import app.util.AndroidExtensionsKt;

public final class CircleMembersAdapter extends RecyclerView.Adapter<CircleMembersAdapter.CircleMemberViewHolder> {
    public final Context context;
    public final CoordinatorLayout rootLayout;
    public final CircleImInModel.Result.CircleMates circleImInModel;

    public CircleMembersAdapter(Context context, CoordinatorLayout rootLayout,
                                CircleImInModel.Result.CircleMates circleImInModel) {
        this.context = context;
        this.rootLayout = rootLayout;
        this.circleImInModel = circleImInModel;
    }

    @Override
    public int getItemCount() {
        // The inner circle list must be non-null. requireNonNull throws a NullPointerException
        // otherwise, even when only the count is asked for.
        ArrayList<CircleImInModel.Result.CircleMates.InnerCircle> innerCircles = circleImInModel.getInner_circle();
        Objects.requireNonNull(innerCircles);
        return innerCircles.size();
    }

    @Override
    public void onBindViewHolder(CircleMemberViewHolder holder, int position) {
        ArrayList<CircleImInModel.Result.CircleMates.InnerCircle> innerCircles = circleImInModel.getInner_circle();
        Objects.requireNonNull(innerCircles);
        CircleImInModel.Result.CircleMates.InnerCircle innerCircle = innerCircles.get(position);

        // An empty name, or the literal text "null" in any case, is shown as blank.
        String name = innerCircle.getName();
        holder.circleNameText.setText(
                name == null || name.length() == 0 || "null".equalsIgnoreCase(name) ? "" : name);
        // The same check feeds the initial: "Family" gives "F". A blank name gives an empty
        // string, so substring is never called on an empty value.
        String sortName = innerCircle.getName();
        String circleName = sortName != null && sortName.length() > 0 && !"null".equalsIgnoreCase(sortName)
                ? sortName : "";
        holder.sortNameText.setText(circleName.isEmpty() ? "" : circleName.substring(0, 1));

        // The position is fixed at bind time. It stays valid only because RemoveMemberCallback
        // rebinds the later rows after removing one.
        holder.removeImage.setOnClickListener(new RemoveCircleClickListener(this, position));
    }

    @Override
    public CircleMemberViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
        View view = AndroidExtensionsKt.inflate(group, R.layout.item_inner_circles_im_in, group, false);
        return new CircleMemberViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returning the position makes every row its own view type, so holders are reused only for the
     * same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public final class CircleMemberViewHolder extends RecyclerView.ViewHolder {
        public AppCompatTextView circleNameText;
        public AppCompatTextView sortNameText;
        public AppCompatImageView removeImage;

        public CircleMemberViewHolder(View view) {
            super(view);
            circleNameText = view.findViewById(R.id.tv_circles_name);
            sortNameText = view.findViewById(R.id.tv_sort_name);
            removeImage = view.findViewById(R.id.img_remove);
        }
    }
}
