/*
 * Opens ProfileActivity for one user id from a search result, starting it from the adapter's
 * context.
 */
package app.mingle.list;

import android.content.Intent;
import android.view.View;

import com.taltarel.profile.ProfileActivity;

/**
 * This listener is used for navigate to profile page
 *
 */
public final class SearchMateClickListener implements View.OnClickListener {
    /**
     * Only the owner's context is read, to build the intent and start it.
     */
    private final MatesSearchAdapter owner;
    private final String userId;

    public SearchMateClickListener(MatesSearchAdapter adapter, String userId) {
        this.owner = adapter;
        this.userId = userId;
    }

    @Override
    public final void onClick(View view) {
        String userIdStr = this.userId;
        // Opens the profile only for a non-empty id that is not the literal "null" in any case.
        // Otherwise the click does nothing.
        if ((userIdStr != null && userIdStr.length() > 0) && !"null".equalsIgnoreCase(userIdStr)) {
            Intent intent = new Intent(this.owner.context, ProfileActivity.class);
            // The id goes in as the "user_id" string extra, the same value that passed the check
            // above.
            intent.putExtra("user_id", this.userId);
            this.owner.context.startActivity(intent);
        }
    }
}
