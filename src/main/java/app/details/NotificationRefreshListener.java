/*
 * Reloads the notification log when the user pulls to refresh, by calling reloadNotifications with
 * false.
 */
package app.details;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.taltarel.mingle.NotificationLogActivity;

public final class NotificationRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final NotificationLogActivity activity;

    @Override
    public final void onRefresh() {
        this.activity.reloadNotifications(false);
    }

    public NotificationRefreshListener(NotificationLogActivity activity) {
        this.activity = activity;
    }
}
