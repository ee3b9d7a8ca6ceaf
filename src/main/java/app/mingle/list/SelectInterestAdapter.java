/*
 * Binds interest results to item_interest rows: each row shows the name and image, styles them by
 * the is_selected flag read once per bind, and gives the image a click listener that carries that
 * flag and the interest. Since every position is its own view type, each holder stays with one
 * position. The list is the caller's own, not a copy.
 */
package app.mingle.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.NotNull;

import com.taltarel.R;
import com.taltarel.models.InterestModel.Result;

import java.util.ArrayList;

import static app.util.AppUtilsKt.loadImage;
import static app.util.AppUtilsKt.valueOrEmpty;

/**
 * Interest items, each styled by its selection flag.
 */
public final class SelectInterestAdapter extends RecyclerView.Adapter<SelectInterestAdapter.InterestHolder> {

    public final Context context;
    public final ArrayList<Result> interests;

    public SelectInterestAdapter(
            @NotNull Context context,
            @NotNull String type,
            @NotNull ArrayList<Result> arrayList
    ) {
        this.context = context;
        this.interests = arrayList;
    }

    /**
     * i is the view type, which here equals the position, yet every row is built from the same
     * item_interest layout.
     */
    @NotNull
    @Override
    public InterestHolder onCreateViewHolder(@NotNull ViewGroup viewGroup, int i) {
        // attachToRoot false leaves adding the row to the RecyclerView.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_interest, viewGroup, false);
        return new InterestHolder(view);
    }

    @Override
    public int getItemCount() {
        return interests.size();
    }

    @Override
    public void onBindViewHolder(@NotNull InterestHolder viewHolder, final int position) {
        final Result interest = interests.get(position);
        // Read once so the styling below and the click listener see the same value.
        final String isSelected = valueOrEmpty(interest.is_selected());

        viewHolder.title.setText(valueOrEmpty(interest.getName()));
        loadImage(
                context,
                valueOrEmpty(interest.getImage()),
                viewHolder.image,
                R.drawable.ic_default_interest
        );

        // Show selected interests
        if ("Y".equalsIgnoreCase(isSelected)) {
            // Matching ignores case, so "y" and "Y" both give the selected background and the
            // primary dark title.
            viewHolder.image.setBackground(ContextCompat.getDrawable(context, R.drawable.interest_select_btn));
            viewHolder.title.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        }


        // Show unselected interests
        else if ("N".equalsIgnoreCase(isSelected)) {
            // "n" or "N" gives the unselected background and the dark gray title.
            viewHolder.image.setBackground(ContextCompat.getDrawable(context, R.drawable.interest_un_select_btn));
            viewHolder.title.setTextColor(ContextCompat.getColor(context, R.color.dark_gray));
        }

        else {
            // Any other flag value hides both the image and the title of this row.
            viewHolder.image.setVisibility(View.GONE);
            viewHolder.title.setVisibility(View.GONE);
        }

        // The listener gets the flag as it was read at bind time. The row shows a new state only
        // after it is bound again.
        viewHolder.image.setOnClickListener(new InterestToggleListener(this, isSelected, interest));
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it follows the place in the list, not the interest.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so a holder is reused only at the position it was
        // created for.
        return position;
    }

    /**
     * Holds the two views bound per row; image also takes the click listener.
     */
    public final class InterestHolder extends RecyclerView.ViewHolder {
        public AppCompatTextView title;
        public AppCompatImageView image;

        public InterestHolder(@NotNull View view) {
            super(view);
            // findViewById is generic here, so no cast is written; a missing id leaves the field
            // null.
            this.image = view.findViewById(R.id.img_interest);
            this.title = view.findViewById(R.id.tv_title);
        }
    }
}
