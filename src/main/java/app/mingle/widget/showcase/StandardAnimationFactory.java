/*
 * Fades a view in from fully transparent to opaque over 300 milliseconds.
 */
package app.mingle.widget.showcase;

import android.view.View;

/**
 * Fades the guide in.
 */
public class StandardAnimationFactory {

    public void animateIn(View view) {
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(300);
    }
}
