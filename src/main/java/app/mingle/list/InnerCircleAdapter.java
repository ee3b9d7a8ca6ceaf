/*
 * Feeds a RecyclerView with inner-circle entries, inflating item_my_circle_popup for each row and
 * showing the entry's first letter and its name while keeping the image view hidden. The list
 * passed to the constructor is the one the adapter reads for its count and rows, so changes to
 * that list appear only after the RecyclerView is told to rebind.
 */
package app.mingle.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.NotNull;

import com.taltarel.R;
import com.taltarel.models.MyCircleModel;

import java.util.ArrayList;

public final class InnerCircleAdapter extends RecyclerView.Adapter<InnerCircleAdapter.InnerCircleHolder> {

    public final ArrayList<MyCircleModel.Result.InnerCircle> innerCircles;

    public InnerCircleAdapter(
            @NotNull Context context,
            @NotNull ArrayList<MyCircleModel.Result.InnerCircle> arrayList
    ) {
        this.innerCircles = arrayList;
    }

    @NotNull
    @Override
    public InnerCircleHolder onCreateViewHolder(@NotNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_my_circle_popup, viewGroup, false);
        return new InnerCircleHolder(view);
    }

    @Override
    public int getItemCount() {
        return innerCircles.size();
    }

    @Override
    public void onBindViewHolder(@NotNull InnerCircleHolder viewHolder, int position) {
        MyCircleModel.Result.InnerCircle innerCircle = innerCircles.get(position);
        // Both views are set on every bind so a row never keeps an earlier visibility state.
        viewHolder.sortName.setVisibility(View.VISIBLE);
        viewHolder.avatar.setVisibility(View.GONE);
        String name = innerCircle.getName();

        // A null, empty or literal "null" name (any case) becomes empty, so "NULL" shows a blank
        // letter while "Ana" shows "A".
        if (name == null || !(name.length() > 0) || "null".equalsIgnoreCase(name))
            name = "";

        // First letter of the name, nothing when the name is empty
        String initial = name.isEmpty() ? "" : name.substring(0, 1);
        viewHolder.sortName.setText(initial);
        // The name is read again and cleaned by the same rule for the full-name label.
        String fullName = innerCircle.getName();

        if (fullName == null || !(fullName.length() > 0) || "null".equalsIgnoreCase(fullName))
            fullName = "";

        viewHolder.name.setText(fullName);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returning the position gives each row its own view type, so RecyclerView only reuses a
     * holder for that same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public final class InnerCircleHolder extends RecyclerView.ViewHolder {
        public AppCompatTextView sortName;
        public AppCompatImageView avatar;
        public AppCompatTextView name;

        public InnerCircleHolder(@NotNull View view) {
            super(view);
            this.sortName = view.findViewById(R.id.tv_sort_name);
            this.name = view.findViewById(R.id.tv_name);
            this.avatar = view.findViewById(R.id.img_circle);
        }
    }
}
