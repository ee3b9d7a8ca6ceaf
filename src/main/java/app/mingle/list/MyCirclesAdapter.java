/*
 * Shows a list of circles, each row holding its mate count, its image and a nested horizontal list
 * built from that circle's inner circles. The row holder sets up the nested list's layout once,
 * and every bind gives it a fresh adapter for the bound circle. Taps on the image and on the
 * add-mates button both go to MyCirclesClickListener with this adapter and the bound circle. The
 * context from the constructor is used for the nested layout manager and for image loading.
 */
package app.mingle.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.NotNull;

import com.taltarel.R;
import com.taltarel.models.MyCircleModel;

import java.util.ArrayList;
import java.util.Objects;

import app.mingle.list.CircleClickListener;

import static app.util.AppUtilsKt.loadImage;
import static app.util.AppUtilsKt.valueOrEmpty;

public final class MyCirclesAdapter extends RecyclerView.Adapter<MyCirclesAdapter.MyCircleHolder> {
    public final Context context;
    public final CoordinatorLayout coordinatorLayout;
    public final ArrayList<MyCircleModel.Result> circles;

    public MyCirclesAdapter(
            @NotNull Context context,
            @NotNull CoordinatorLayout coordinatorLayout,
            @NotNull ArrayList<MyCircleModel.Result> arrayList
    ) {
        this.context = context;
        this.coordinatorLayout = coordinatorLayout;
        this.circles = arrayList;
    }

    @NotNull
    @Override
    public MyCircleHolder onCreateViewHolder(@NotNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_my_circles, viewGroup, false);
        return new MyCircleHolder(view);
    }

    @Override
    public int getItemCount() {
        return circles.size();
    }

    @Override
    public void onBindViewHolder(@NotNull MyCircleHolder viewHolder, final int position) {
        MyCircleModel.Result result = circles.get(position);
        // Objects.requireNonNull throws NullPointerException when a circle has no inner-circle
        // list, so that list must be present for every circle before binding.
        viewHolder.recyclerView.setAdapter(
                new InnerCirclesAdapter(context, Objects.requireNonNull(result.getInner_circle()))
        );
        viewHolder.matesCount.setText(valueOrEmpty(result.getTotal_mates()));
        // The image string goes through valueOrEmpty before loading, and ic_default_interest is
        // handed to loadImage as the default drawable.
        loadImage(
                context,
                valueOrEmpty(result.getImage()),
                viewHolder.circleImage,
                R.drawable.ic_default_interest
        );

        // Both clicks share one listener class; the first argument selects the action
        viewHolder.circleImage.setOnClickListener(new MyCirclesClickListener(0, this, result));
        viewHolder.addMatesButton.setOnClickListener(new MyCirclesClickListener(1, this, result));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position is its own view type, so a holder, with its nested list, is reused only for
     * the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Declared as an inner class so the constructor can reach the adapter's context for the
     * horizontal LinearLayoutManager; setting layout and animator here means they are set once per
     * holder, not on every bind.
     */
    public final class MyCircleHolder extends RecyclerView.ViewHolder {
        public RecyclerView recyclerView;
        public AppCompatImageView circleImage, addMatesButton;
        public AppCompatTextView matesCount;

        public MyCircleHolder(@NotNull View view) {
            super(view);
            this.circleImage = view.findViewById(R.id.img_circles);
            this.addMatesButton = view.findViewById(R.id.img_add_mates);
            this.matesCount = view.findViewById(R.id.tv_mates_count);
            this.recyclerView = view.findViewById(R.id.recycler_view);
            this.recyclerView.setLayoutManager(
                    new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            );
            this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        }
    }
}
