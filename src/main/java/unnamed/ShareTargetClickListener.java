/*
 * Sends a prepared share intent to one app chosen from a bottom sheet of share targets. Each type
 * code closes the sheet, pins the intent to a fixed package name and launches it through a chooser
 * titled with the share_mingle string from the adapter's context.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.taltarel.R;

import app.mingle.list.MingleListAdapter;

public final class ShareTargetClickListener implements View.OnClickListener {
    // Selects the app the share intent is sent to
    public final int type;
    public final Object adapter;
    /**
     * Must be the BottomSheetDialog holding the buttons; it is dismissed before the chooser
     * starts.
     */
    public final Object dialog;
    /**
     * Must be an Intent; it is cast and changed in place on each click.
     */
    public final Object shareIntent;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                ((BottomSheetDialog) this.dialog).dismiss();
                ((Intent) this.shareIntent).setPackage("com.whatsapp");
                Context context = ((MingleListAdapter) this.adapter).context;
                context.startActivity(Intent.createChooser((Intent) this.shareIntent, context.getString(R.string.share_mingle)));
                return;
            // Cases 1 to 3 repeat the case 0 sequence and differ only in the package name.
            case 1:
                ((BottomSheetDialog) this.dialog).dismiss();
                ((Intent) this.shareIntent).setPackage("com.twitter.android");
                Context context2 = ((MingleListAdapter) this.adapter).context;
                context2.startActivity(Intent.createChooser((Intent) this.shareIntent, context2.getString(R.string.share_mingle)));
                return;
            case 2:
                ((BottomSheetDialog) this.dialog).dismiss();
                ((Intent) this.shareIntent).setPackage("com.linkedin.android");
                Context context3 = ((MingleListAdapter) this.adapter).context;
                context3.startActivity(Intent.createChooser((Intent) this.shareIntent, context3.getString(R.string.share_mingle)));
                return;
            case 3:
                ((BottomSheetDialog) this.dialog).dismiss();
                ((Intent) this.shareIntent).setPackage("com.instagram.android");
                Context context4 = ((MingleListAdapter) this.adapter).context;
                context4.startActivity(Intent.createChooser((Intent) this.shareIntent, context4.getString(R.string.share_mingle)));
                return;
            default:
                throw null;
        }
    }

    public ShareTargetClickListener(int type, Object adapter, Object dialog, Object shareIntent) {
        this.type = type;
        this.adapter = adapter;
        this.dialog = dialog;
        this.shareIntent = shareIntent;
    }
}
