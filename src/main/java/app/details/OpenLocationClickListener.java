/*
 * On click, opens the location selection screen from the search screen. It is started for a result
 * with request code 9, so the search activity must match 9 to receive the chosen location.
 */
package app.details;

import android.content.Intent;
import android.view.View;

import com.taltarel.mingle.SearchActivity;
import com.taltarel.mingle.SelectLocationActivity;

public final class OpenLocationClickListener implements View.OnClickListener {
    public final SearchActivity activity;


    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(this.activity, SelectLocationActivity.class);
        this.activity.startActivityForResult(intent, 9);
    }

    public OpenLocationClickListener(SearchActivity activity) {
        this.activity = activity;
    }
}
