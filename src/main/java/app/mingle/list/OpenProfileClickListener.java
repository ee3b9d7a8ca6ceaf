/*
 * Opens the profile screen for one circle member when the member's picture is tapped, passing the
 * member's id as the "user_id" extra. The entry and the adapter are fixed when the row is bound;
 * the adapter's context starts the activity.
 */
package app.mingle.list;

import android.content.Intent;
import android.view.View;

import com.taltarel.models.CircleImInModel;
import com.taltarel.profile.ProfileActivity;

public final class OpenProfileClickListener implements View.OnClickListener {
    public final CircleImInModel.Result matesList;

    public final CircleMatesAdapter adapter;



    @Override
    public final void onClick(View it) {

        CircleMatesAdapter owner = this.adapter;

        String sId = this.matesList.getId();
        // A null, empty or "null" id (any case) becomes "", so the check below lets only a real id
        // through.
        if (sId == null || sId.length() == 0 || "null".equalsIgnoreCase(sId)) {
            sId = "";
        }
        // Without a usable id the tap does nothing.
        if ( sId.length() > 0   &&  !"null".equalsIgnoreCase(sId)) {


            Intent i = new Intent(owner.context, ProfileActivity.class);
            i.putExtra("user_id",  sId);
            // Uses the adapter's context, so it must be able to start activities.
            owner.context.startActivity(i);


        }
    }

    public OpenProfileClickListener(CircleMatesAdapter adapter, CircleImInModel.Result matesList) {
        this.adapter = adapter;
        this.matesList = matesList;
    }
}
