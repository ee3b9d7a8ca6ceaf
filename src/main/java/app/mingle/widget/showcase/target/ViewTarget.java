/*
 * Holds the view a guide points at and maps its rectangle into an overlay's coordinates by
 * subtracting the overlay's window position from the view's.
 */
package app.mingle.widget.showcase.target;

import android.graphics.Rect;
import android.view.View;

/**
 * The view a guide points at.
 */
public class ViewTarget {
    public final View view;

    public ViewTarget(View view) {
        this.view = view;
    }

    /** Bounds of the view in the coordinates of the given overlay (both in the same window). */
    public Rect getBounds(View overlay) {
        int[] target = new int[2];
        int[] origin = new int[2];
        view.getLocationInWindow(target);
        overlay.getLocationInWindow(origin);
        // Offsets are relative to the overlay's origin: a view at window x 120 and an overlay at x
        // 20 give left 100, and the same applies to top.
        int left = target[0] - origin[0];
        int top = target[1] - origin[1];
        return new Rect(left, top, left + view.getWidth(), top + view.getHeight());
    }
}
