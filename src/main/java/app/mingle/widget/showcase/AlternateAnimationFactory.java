/*
 * Starts the view at 90 percent scale, runs the parent's entry animation, then animates the scale
 * to full size.
 */
package app.mingle.widget.showcase;

import android.view.View;

/**
 * Fades and grows the guide in.
 */
public class AlternateAnimationFactory extends StandardAnimationFactory {

    @Override
    public void animateIn(View view) {
        view.setScaleX(0.9f);
        view.setScaleY(0.9f);
        super.animateIn(view);
        view.animate().scaleX(1f).scaleY(1f);
    }
}
