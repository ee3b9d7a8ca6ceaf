// Stand-in for ShareDialog of the Facebook SDK (a sign-in service): keeps what is shared in `shared` for a run or test to read.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareLinkContent;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog {
    public static final List<ShareLinkContent> shared = new ArrayList<>();

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    /**
     * Records the content instead of showing a dialog.
     */
    public void show(ShareLinkContent content) {
        shared.add(content);
    }
}
