/*
 * Shows search results for members, one row per entry in the given list, with full name, verified
 * badge and profile picture. onCreateViewHolder inflates a row and MatesSearchHolder finds its
 * three views; onBindViewHolder fills them from the entry at that position. It then attaches a
 * SearchMateClickListener to the whole row carrying the member's id, read at bind time. The list
 * is stored by reference, so rows follow the caller's changes once notified.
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
import com.taltarel.models.MatesModel;

import java.util.ArrayList;

import static app.util.AppUtilsKt.loadImage;
import static app.util.AppUtilsKt.valueOrEmpty;


public final class MatesSearchAdapter extends RecyclerView.Adapter {

    /**
     * Used for image loading during binding.
     */
    public final Context context;
    /**
     * Backing list shared with the caller; the adapter only reads it.
     */
    public final ArrayList<MatesModel.Result> items;



    public MatesSearchAdapter( Context context, ArrayList<MatesModel.Result> arrayList) {
        this.context = context;
        this.items = arrayList;
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row.
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_mates, parent, false);
        return new MatesSearchHolder(v);
    }



    /**
     * Binding fills the name, badge and picture and then sets a new click listener each time the
     * row is bound.
     */
    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position) {

        MatesSearchHolder viewHolder = (MatesSearchHolder) holder;
        final MatesModel.Result matesList = items.get(position);


        // The id is read once here and handed to the listener, so a tap uses the id the row had
        // when it was bound.
        String mId =  valueOrEmpty(matesList.getId());
        // The halves are joined by one space whether or not either comes back empty.
        viewHolder.nameView.setText(valueOrEmpty(matesList.getFirst_name() )+" "+valueOrEmpty(matesList.getLast_name() ));

        // Only "1" makes the icon visible; a missing flag counts as not verified. Nothing in this
        // adapter hides it.
        if ("1".equals(matesList.getVerified())){
            viewHolder.verifiedIcon.setVisibility(View.VISIBLE);
        }

        // ic_default_user is the drawable resource passed to loadImage along with the picture URL.
        loadImage(context, valueOrEmpty(matesList.getProfile_picture()), viewHolder.profileImage , R.drawable.ic_default_user);


        /* ===============================================================================================================
         ====================================================          ==================================================
         ==================================================== Listener ==================================================
         ====================================================          ==================================================
         ================================================================================================================ */



        // ------------------------------------      Item click listener with the user id       ------------------------------------
        viewHolder.itemView.setOnClickListener(new SearchMateClickListener(this, mId ));


    }




    /**
     * Row count follows the shared list's size.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Position doubles as the item id.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * One view type per position, so a row view is reused only for its own position;
     * onCreateViewHolder ignores it.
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


    public final class MatesSearchHolder extends RecyclerView.ViewHolder {

        /**
         * Profile picture for the row.
         */
        public AppCompatImageView profileImage;
        public AppCompatTextView nameView;
        /**
         * Verified badge, turned visible during binding.
         */
        public AppCompatImageView verifiedIcon;

        /**
         * Finds the three views once so each bind reuses them.
         */
        public MatesSearchHolder(View view) {
            super(view);

            profileImage  = view.findViewById(R.id.img_profile);
            nameView  = view.findViewById(R.id.tv_name);
            verifiedIcon  = view.findViewById(R.id.img_verified);

        }
    }

}
