/*
 * Shows interests as a list of check boxes, one per entry in the given list. onCreateViewHolder
 * inflates a row and InterestHolder finds its single check box; onBindViewHolder sets its label
 * and checked state from the entry. It also stores the row position as the box's tag and gives
 * InterestCheckClickListener the adapter and holder to react to taps.
 */
package app.mingle.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.taltarel.R;
import com.taltarel.models.InterestModel;

import java.util.ArrayList;
import java.util.Objects;

public final class InterestAdapter extends RecyclerView.Adapter {

    /**
     * Backing list shared with the caller; binding only reads it.
     */
    public final ArrayList<InterestModel.Result> items;



    public InterestAdapter( Context context, ArrayList<InterestModel.Result> arrayList) {
        this.items = arrayList;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView can add the row itself.
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_interest, parent, false);
        return new InterestHolder(v);
    }







    /**
     * The checked state is set before the listener is attached, and since the listener is a click
     * listener, calling setChecked here does not fire it.
     */
    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position) {

        InterestHolder viewHolder = (InterestHolder) holder;
        final InterestModel.Result matesList = items.get(position);


        String mName = matesList.getName() ;
        // A null, empty or literal "null" name (in any case, e.g. "NULL") shows as an empty label;
        // any other name is shown as is.
        viewHolder.checkBox.setText( (mName != null) && (mName.length() > 0) && (! "null".equalsIgnoreCase(mName)) ?  mName : "");

        // Objects.equals with true treats a null is_checked as unchecked without unboxing it.
        viewHolder.checkBox.setChecked( Objects.equals(matesList.is_checked(), true) );

        // Stores the row's position on the box itself, so the value travels with the view that was
        // tapped.
        viewHolder.checkBox.setTag( position );






        /* ===============================================================================================================
         ====================================================           =================================================
         ==================================================== Listener =================================================
         ===================================================           ==================================================
         ================================================================================================================ */


        // ------------------------------------      Checkbox Click Listener       ------------------------------------
        viewHolder.checkBox.setOnClickListener(new InterestCheckClickListener(this, viewHolder ));




    }



    /**
     * Row count is the size of the shared list.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * The id is the position, not anything taken from the entry.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A distinct type per position keeps each row view tied to one position; the type is not used
     * when inflating.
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


    public final class InterestHolder extends RecyclerView.ViewHolder {

        /**
         * Carries both the interest name as its text and the selected state.
         */
        public AppCompatCheckBox checkBox;


        /**
         * Finds the check box once per holder.
         */
        public InterestHolder(View view) {
            super(view);
            checkBox  = view.findViewById(R.id.cb_interest);

        }
    }



}
