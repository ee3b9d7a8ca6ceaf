/*
 * Shows a list of interest images, one row per entry in the given list, each loaded into its row
 * with Glide. The list is read on every count and bind, so its size at that moment sets the number
 * of rows. No click listeners are set on the rows.
 */
package app.mingle.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.taltarel.R;
import com.taltarel.models.InterestModel;

import java.util.ArrayList;

import app.util.AndroidExtensionsKt;

public final class InterestsAdapter extends RecyclerView.Adapter {
    public final Context context;
    public final ArrayList<InterestModel.Result> interests;

    public InterestsAdapter(Context context, ArrayList<InterestModel.Result> interests) {
        super();
        this.context = context;
        this.interests = interests;
    }


    @Override
    public int getItemCount() {
        return this.interests.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder v, int i) {
        InterestsAdapter.InterestViewHolder viewHolder = (InterestsAdapter.InterestViewHolder) v;
        InterestModel.Result result = this.interests.get(i);
        Context context = this.context;
        String image = result.getImage();
        if (image == null || image.length() == 0 || "null".equalsIgnoreCase(image)) {
            // A null, empty or "null" image string, in any case, becomes an empty string before
            // Glide loads it.
            image = "";
        }
        AppCompatImageView imageView = viewHolder.image;
        // The image is cropped to fill the view. The placeholder and the error image both use the
        // default interest drawable, every cached form is kept on disk, and the load runs at high
        // priority.
        if (context != null && imageView != null) {
            RequestOptions options = new RequestOptions().centerCrop()
                    .placeholder(R.drawable.ic_default_interest).error(R.drawable.ic_default_interest)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH);
            Glide.with(context).load(image).apply(options).into(imageView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = AndroidExtensionsKt.inflate(viewGroup, R.layout.item_profile_interest, viewGroup, false);
        return new InterestsAdapter.InterestViewHolder(view);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself, so it changes when rows shift.
        return (long) i;
    }

    @Override
    public int getItemViewType(int i) {
        // Each position is its own view type, so a holder is only reused for the same position and
        // every row inflates its own layout.
        return i;
    }

    public final class InterestViewHolder extends RecyclerView.ViewHolder {

        public AppCompatImageView image;

        public InterestViewHolder(View view) {
            super(view);
            this.image = view.findViewById(R.id.img_interest);
        }
    }
}
