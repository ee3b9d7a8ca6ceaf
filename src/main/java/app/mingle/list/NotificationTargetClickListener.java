/*
 * Opens the screen that matches a notification's type when its row is clicked, starting the
 * activity from the notification adapter's context. Circle and participation requests open
 * ManageRequestActivity with a "type" extra. Inner circle links open MyCirclesActivity. Mingle
 * location changes, comments and announcements open MingleDetailsActivity with a "type" extra and
 * the item id. Type texts are compared ignoring case, and a type matching none of the six does
 * nothing.
 */
package app.mingle.list;

import android.content.Intent;
import android.view.View;

import com.taltarel.mingle.MingleDetailsActivity;
import com.taltarel.mycircle.MyCirclesActivity;
import com.taltarel.request.ManageRequestActivity;

public final class NotificationTargetClickListener implements View.OnClickListener {
    public final NotificationAdapter adapter;
    public final String type;
    public final String itemId;

    public NotificationTargetClickListener(NotificationAdapter adapter, String type, String itemId) {
        this.adapter = adapter;
        this.type = type;
        this.itemId = itemId;
    }

    @Override
    public void onClick(View v) {
        // The type must equal one of these phrases exactly, spaces included; only letter case may
        // differ.
        if ("Circle Request For Add Mate".equalsIgnoreCase(type)) {
            Intent requestIntent = new Intent(adapter.context, ManageRequestActivity.class);
            requestIntent.putExtra("type", "is_circle");
            adapter.context.startActivity(requestIntent);
        } else if ("Mingle Participation".equalsIgnoreCase(type)) {
            Intent requestIntent = new Intent(adapter.context, ManageRequestActivity.class);
            requestIntent.putExtra("type", "is_participate");
            adapter.context.startActivity(requestIntent);
        } else if ("Link For InnerCircle".equalsIgnoreCase(type)) {
            Intent circlesIntent = new Intent(adapter.context, MyCirclesActivity.class);
            adapter.context.startActivity(circlesIntent);
        } else if ("Location Change Of Mingle".equalsIgnoreCase(type)) {
            Intent mingleIntent = new Intent(adapter.context, MingleDetailsActivity.class);
            mingleIntent.putExtra("type", "is_announcements");
            // The item id is sent as "id" only to MingleDetailsActivity. The request and circle
            // screens receive no id.
            mingleIntent.putExtra("id", itemId);
            adapter.context.startActivity(mingleIntent);
        } else if ("Comment On Mingle".equalsIgnoreCase(type)) {
            Intent mingleIntent = new Intent(adapter.context, MingleDetailsActivity.class);
            mingleIntent.putExtra("type", "is_comments");
            mingleIntent.putExtra("id", itemId);
            adapter.context.startActivity(mingleIntent);
        } else if ("Mingle Announcement".equalsIgnoreCase(type)) {
            Intent mingleIntent = new Intent(adapter.context, MingleDetailsActivity.class);
            mingleIntent.putExtra("type", "is_announcements");
            mingleIntent.putExtra("id", itemId);
            adapter.context.startActivity(mingleIntent);
        }
    }
}
