/*
 * Shows circles as selectable tiles whose look depends on type: "is_circle" and "is_interest" show
 * each row's own selected flag, "is_profile" shows the mate status of userId in each circle, and
 * other types show plain tiles. Every bind attaches a MateCircleClickListener to the tile, given
 * this adapter, the flag read at bind time, the row's result and its position; that listener flips
 * the flag or sends a mate request, reading type, userId, items and context back from this
 * adapter.
 */
package app.mingle.list;

import static app.util.AppUtilsKt.loadImage;
import static app.util.AppUtilsKt.valueOrEmpty;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AndroidExtensionsKt;

import com.taltarel.R;
import com.taltarel.models.SelectCircleModel;

import java.util.ArrayList;

/**
 * This adapter class is used for showing circles with their selection or mate status
 */

public final class SelectCircleAdapter extends RecyclerView.Adapter {

    public final Context context;
    /**
     * Chooses both the tile styling here and what a tap does in MateCircleClickListener.
     */
    public final String type;
    /**
     * Sent as mate_id when a tile is tapped in "is_profile" mode.
     */
    public final String userId;
    public final ArrayList<SelectCircleModel.Result> items;

    public SelectCircleAdapter(Context context, String type, String userId,
                               ArrayList<SelectCircleModel.Result> arrayList) {
        this.context = context;
        this.type = type;
        this.userId = userId;
        items = arrayList;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Per-position view types keep a holder tied to one row, so backgrounds and tick images set
     * for one row are never shown on another after scrolling.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = AndroidExtensionsKt.inflate(parent,
                R.layout.item_select_circles, parent, false);
        return new SelectCircleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SelectCircleViewHolder mHolder = (SelectCircleViewHolder) holder;
        final SelectCircleModel.Result result = items.get(position);
        // Read once here and handed to the click listener, which flips the flag from this value
        // rather than from the result at click time.
        final String isSelected = valueOrEmpty(result.is_selected());

        mHolder.nameText.setText(valueOrEmpty(result.getName()));
        loadImage(context, valueOrEmpty(result.getImage()), mHolder.circleImage,
                R.drawable.ic_default_interest);

        if ("is_circle".equals(type) || "is_interest".equals(type)) {
            // Compared without case: "y" also shows the red tile with a red tick, "n" the gray
            // tile with no tick.
            if ("Y".equalsIgnoreCase(isSelected)) {
                mHolder.backgroundLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.circles_red_bg));
                mHolder.tickImage.setImageResource(R.drawable.ic_tick_red);
            } else if ("N".equalsIgnoreCase(isSelected)) {
                mHolder.backgroundLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.circles_gray_bg));
                mHolder.tickImage.setImageResource(android.R.color.transparent);
            } else {
                mHolder.backgroundLayout.setVisibility(View.VISIBLE);
                mHolder.tickImage.setVisibility(View.VISIBLE);
            }
        } else if ("is_profile".equals(type)) {
            String mateStatus = valueOrEmpty(result.is_mate());
            // Mate status values: "0" gray with no tick, "1" red with the pending icon, "2" green
            // with a green tick; anything else just makes both views visible.
            switch (mateStatus) {
                case "0":
                    mHolder.backgroundLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.circles_gray_bg));
                    mHolder.tickImage.setImageResource(android.R.color.transparent);
                    break;
                case "1":
                    mHolder.backgroundLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.circles_red_bg));
                    mHolder.tickImage.setImageResource(R.drawable.ic_pending);
                    break;
                case "2":
                    mHolder.backgroundLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.circles_green_bg));
                    mHolder.tickImage.setImageResource(R.drawable.ic_tick_green);
                    break;
                default:
                    mHolder.backgroundLayout.setVisibility(View.VISIBLE);
                    mHolder.tickImage.setVisibility(View.VISIBLE);
                    break;
            }
        } else {
            mHolder.backgroundLayout.setVisibility(View.VISIBLE);
            mHolder.tickImage.setVisibility(View.VISIBLE);
        }

        // The listener is attached in every mode, though only the selection and profile modes act
        // on the tap.
        mHolder.backgroundLayout.setOnClickListener(
                new MateCircleClickListener(this, isSelected, result, position));
    }

    /**
     * SelectCircleViewHolder is inner class used for binding all find id in onBindViewHolder function
     */
    public final class SelectCircleViewHolder extends RecyclerView.ViewHolder {

        public AppCompatTextView nameText;
        public AppCompatImageView circleImage;
        public AppCompatImageView tickImage;
        public LinearLayoutCompat backgroundLayout;

        public SelectCircleViewHolder(View view) {
            super(view);

            nameText = view.findViewById(R.id.tv_circles_name);
            circleImage = view.findViewById(R.id.img_circles);
            tickImage = view.findViewById(R.id.img_tick);
            backgroundLayout = view.findViewById(R.id.ll_background);
        }
    }
}
