/*
 * Shows a list of MyCircleModel.Result rows, each with a circle name and image, in the
 * item_my_circle_popup layout. The adapter only binds views: it sets no listeners and never
 * changes the list it was given.
 */
package app.mingle.list;

import static app.util.AppUtilsKt.loadImage;
import static app.util.AppUtilsKt.valueOrEmpty;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AndroidExtensionsKt;

import com.taltarel.R;
import com.taltarel.models.MyCircleModel;

import java.util.ArrayList;

/**
 * This adapter class is used for showing my circle list with name and image
 */
public final class MyCircleAdapter extends RecyclerView.Adapter {

    public final Context context;
    /**
     * Kept by reference, not copied; the caller must notify the adapter after changing it.
     */
    public final ArrayList<MyCircleModel.Result> items;

    public MyCircleAdapter(Context context, ArrayList<MyCircleModel.Result> arrayList) {
        this.context = context;
        items = arrayList;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * One view type per position, so a holder is only recycled for the row it was first built for.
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
                R.layout.item_my_circle_popup, parent, false);
        return new MyCircleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final MyCircleViewHolder mHolder = (MyCircleViewHolder) holder;
        final MyCircleModel.Result result = items.get(position);

        // The sort-name text is always hidden and the image always shown, so every row looks the
        // same whatever the layout's defaults are.
        mHolder.sortNameText.setVisibility(View.GONE);
        mHolder.circleImage.setVisibility(View.VISIBLE);
        mHolder.nameText.setText(valueOrEmpty(result.getName()));
        // The image string goes through valueOrEmpty before loadImage, together with the
        // ic_default_interest drawable.
        loadImage(context, valueOrEmpty(result.getImage()), mHolder.circleImage,
                R.drawable.ic_default_interest);
    }

    /**
     * MyCircleViewHolder is inner class used for binding all find id in onBindViewHolder function
     */
    public final class MyCircleViewHolder extends RecyclerView.ViewHolder {

        public AppCompatImageView circleImage;
        public AppCompatTextView nameText;
        public AppCompatTextView sortNameText;

        public MyCircleViewHolder(View view) {
            super(view);
            circleImage = view.findViewById(R.id.img_circle);
            nameText = view.findViewById(R.id.tv_name);
            sortNameText = view.findViewById(R.id.tv_sort_name);
        }
    }
}
