/*
 * Shows a list of circle members, one row per entry in the given list, with full name, verified
 * badge and profile picture. onCreateViewHolder inflates a row and CircleMatesHolder finds its
 * three views; onBindViewHolder fills them from the entry at that position. It then attaches two
 * click listeners: OpenProfileClickListener on the picture, which keeps the entry itself, and
 * CircleMateItemClickListener on the whole row, which keeps only the position. The list is stored
 * by reference, so the rows follow whatever the caller later puts in it once the adapter is
 * notified.
 */
package app.mingle.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.taltarel.R;
import com.taltarel.models.CircleImInModel;

import java.util.ArrayList;
import java.util.Objects;

import static app.util.AppUtilsKt.loadImage;
import static app.util.AppUtilsKt.valueOrEmpty;


public final class CircleMatesAdapter extends RecyclerView.Adapter {

    /**
     * Backing list shared with the caller; the adapter only reads it, and its size is the row
     * count.
     */
    public final ArrayList<CircleImInModel.Result> items;
    /**
     * Used here for image loading and read by OpenProfileClickListener to start the profile
     * screen.
     */
    public final Context context;



    public CircleMatesAdapter( Context context, ArrayList<CircleImInModel.Result> arrayList) {
        this.context = context;
        this.items = arrayList;
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so the row's layout params resolve against it.
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_circles_imin_mates, parent, false);
        return new CircleMatesHolder(v);
    }



    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position) {

        CircleMatesHolder viewHolder = (CircleMatesHolder) holder;
        final CircleImInModel.Result matesList = items.get(position);


        // The two name halves are joined by one space, so the space is there even when one half
        // comes back empty.
        viewHolder.nameView.setText(valueOrEmpty(matesList.getFirst_name() )+" "+valueOrEmpty(matesList.getLast_name() ));

        // requireNonNull throws NullPointerException when the entry carries no verified flag; only
        // the exact string "1" turns the badge on.
        if (Objects.requireNonNull(matesList.getVerified()).equals("1")){
            viewHolder.verifiedIcon.setVisibility(View.VISIBLE);
        }

        // ic_default_user is the drawable resource handed to loadImage with the picture URL.
        loadImage(context, valueOrEmpty(matesList.getProfile_picture()), viewHolder.profileImage , R.drawable.ic_default_user);


        /* ===============================================================================================================
         ====================================================          ==================================================
         ==================================================== Listener ==================================================
         ====================================================          ==================================================
         ================================================================================================================ */



        // ------------------------------------      Open Profile Listener       ------------------------------------
        viewHolder.profileImage.setOnClickListener(new OpenProfileClickListener(this , matesList ));



        // ------------------------------------      Item click listener       ------------------------------------
        viewHolder.itemView.setOnClickListener(new CircleMateItemClickListener(this, position ));


    }




    /**
     * Row count comes straight from the shared list, so a change to it must be followed by a
     * notify call.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * The id is just the position, so it does not follow an entry when the list is reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position gets its own view type, so a row view is only ever reused for the same
     * position; onCreateViewHolder ignores the value and inflates the same layout for every type.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }



    /* ============================================================================
     ================================                 ============================
     ================================     View Holder     ============================
     ================================                 ============================
     ============================================================================ */


    public final class CircleMatesHolder extends RecyclerView.ViewHolder {

        /**
         * Tapping this image opens the member's profile, separately from the row click.
         */
        public AppCompatImageView profileImage;
        public AppCompatTextView nameView;
        /**
         * Shown only for verified entries during binding.
         */
        public AppCompatImageView verifiedIcon;

        /**
         * Looks the three views up once per holder so binding does not search the row again.
         */
        public CircleMatesHolder(View view) {
            super(view);

            profileImage  = view.findViewById(R.id.img_profile);
            nameView  = view.findViewById(R.id.tv_name);
            verifiedIcon  = view.findViewById(R.id.img_verified);

        }
    }

}
