/*
 * Drawer toggle for the main activity's toolbar. Each time the drawer finishes opening, it rebinds
 * the navigation header and reloads app data.
 */
package app.details;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.taltarel.mingle.TaltaRelActivity;

import java.util.Objects;

public final class TaltaRelDrawerToggle extends ActionBarDrawerToggle {
    public final TaltaRelActivity activity;

    @Override
    public void onDrawerOpened(View view) {
        Objects.requireNonNull(view);
        // super lets ActionBarDrawerToggle move its icon to the open state and update its
        // accessibility text before the refresh.
        super.onDrawerOpened(view);
        TaltaRelActivity taltaRelActivity = activity;
        NavigationView navigationView = taltaRelActivity.getNavigationView();
        // The header is rebound before loadAppData runs, on every opening.
        taltaRelActivity.bindNavHeader(navigationView);
        activity.loadAppData();
    }

    public TaltaRelDrawerToggle(TaltaRelActivity activity, Activity hostActivity, DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        // hostActivity is passed to the framework toggle, while the activity field is the one used
        // in onDrawerOpened.
        super(hostActivity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.activity = activity;
    }
}
