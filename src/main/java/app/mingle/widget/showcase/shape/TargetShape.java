/*
 * Adds a circle around a target's bounds to a path. The circle is centred on the bounds, and its
 * radius grows by a padding that starts at zero until setPadding changes it.
 */
package app.mingle.widget.showcase.shape;

import android.graphics.Path;
import android.graphics.Rect;

import app.mingle.widget.showcase.target.ViewTarget;

/**
 * A circle around the target, cut out of the guide's dimmed background.
 */
public class TargetShape {
    private final ViewTarget target;
    private int padding;

    public TargetShape(ViewTarget target) {
        this.target = target;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    /** Adds the circle around bounds (the target's bounds in the guide) to path. */
    public void addTo(Path path, Rect bounds) {
        // The radius is half the larger side plus the padding: bounds of 100 by 60 with padding 10
        // give 50 + 10 = 60.
        float radius = Math.max(bounds.width(), bounds.height()) / 2f + padding;
        path.addCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, Path.Direction.CW);
    }
}
