/*
 * Click handler for a mingle list item that, by type code, opens a user profile, shows the circle
 * name in a snackbar, or previews the banner image. The item field holds a user id String for
 * codes 0 and 1 and a MingleModel.Result for codes 2 and 3, while adapter must be the
 * MingleListAdapter whose context and coordinatorLayout are used.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.taltarel.activities.PreviewImageActivity;
import com.taltarel.models.MingleModel;

import app.mingle.list.MingleListAdapter;
import app.util.AppUtilsKt;

import java.util.Objects;

public final class MingleDetailClickListener implements View.OnClickListener {
    // 0 and 1 open a profile, 2 shows the circle name, 3 previews the banner
    public final int type;
    public final Object adapter;
    public final Object item;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                // The id is handed on as is, with no null or empty check in this class.
                MingleListAdapter.openProfile((MingleListAdapter) this.adapter, (String) this.item);
                return;
            case 1:
                MingleListAdapter.openProfile((MingleListAdapter) this.adapter, (String) this.item);
                return;
            case 2:
                // Nothing is shown when getCircle returns null or when isNotNullOrEmpty rejects
                // the circle's name.
                if (((MingleModel.Result) this.item).getCircle() != null) {
                    MingleModel.Result.Circle circle = ((MingleModel.Result) this.item).getCircle();
                    // getCircle is called anew for each use. Its uses throw a
                    // NullPointerException if a later call returns null.
                    if (AppUtilsKt.isNotNullOrEmpty(circle.getName())) {
                        // The snackbar attaches to the adapter's coordinatorLayout, so that layout
                        // must exist when the item is clicked.
                        CoordinatorLayout coordinatorLayout = ((MingleListAdapter) this.adapter).coordinatorLayout;
                        MingleModel.Result.Circle circle2 = ((MingleModel.Result) this.item).getCircle();
                        String name = circle2.getName();
                        Objects.requireNonNull(name);
                        AppUtilsKt.showSnackbar(coordinatorLayout, name);
                        return;
                    }
                    return;
                }
                return;
            case 3:
                String banner = ((MingleModel.Result) this.item).getBanner();
                boolean hasBanner = false;
                // Only a banner that is non-empty and not "null" in any case opens the
                // preview. Otherwise the click is ignored.
                if (banner != null && banner.length() > 0 && !"null".equalsIgnoreCase(banner)) {
                    hasBanner = true;
                }
                if (hasBanner) {
                    // Example: a banner of "NULL" fails the check above and opens nothing, while
                    // any other non-empty string is sent as the image extra with type is_mingle.
                    Intent intent = new Intent(((MingleListAdapter) this.adapter).context, PreviewImageActivity.class);
                    intent.putExtra("image", ((MingleModel.Result) this.item).getBanner());
                    intent.putExtra("type", "is_mingle");
                    ((MingleListAdapter) this.adapter).context.startActivity(intent);
                    return;
                }
                return;
            default:
                throw null;
        }
    }

    public MingleDetailClickListener(int type, Object adapter, Object item) {
        this.type = type;
        this.adapter = adapter;
        this.item = item;
    }
}
