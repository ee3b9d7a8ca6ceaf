/*
 * Checks that the preview screen shows the image URL it is given and that a two-finger pinch
 * enlarges it. The test takes the first interest's image URL from the backend store and starts the
 * activity with it under the "image" extra. It then polls until the bitmap shown has the expected
 * colour at its centre. Next it records the fitted scale from the view's image matrix, replays a
 * synthetic pinch through dispatchTouchEvent, and requires the scale to have grown by more than
 * half. Native graphics mode lets the test read real pixels from the decoded bitmap.
 */
package com.taltarel.activities;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import apiserver.Store;
import com.taltarel.Backend;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewImageActivityTest {

    /**
     * Returns 0 while nothing, or a drawable that is not a bitmap, is shown, so the await in the
     * test keeps polling until the downloaded image is in place.
     */
    private static int centrePixel(ImageView view) {
        if (!(view.getDrawable() instanceof BitmapDrawable)) return 0;
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static float scale(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        // The x scale factor alone is read as the zoom level.
        return values[Matrix.MSCALE_X];
    }

    /** Two fingers on a diagonal through the view's centre, moving from one distance apart to another. */
    private static void pinch(ImageView view, float from, float to) {
        // Nine events share one down time and are spaced 20 ms apart: first finger down, second
        // finger down, five moves, second finger up, first finger up.
        long down = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        // Pointer index 1 is shifted into the action, so the pointer-down and pointer-up events
        // refer to the second finger.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), MotionEvent.ACTION_UP};
        for (int step = 0; step < actions.length; step++) {
            // The finger gap is clamped: steps 0 and 1 use from, steps 2 to 6 move it in fifths,
            // and steps 7 and 8 hold it at to. For 200 to 400 at step 2 the gap is 240, so each
            // finger sits 120/√2 ≈ 84.9 px off centre on both axes, which puts them 240 px apart
            // on the diagonal.
            float half = (from + (to - from) * Math.max(0, Math.min(step - 1, 5)) / 5) / 2 / (float) Math.sqrt(2);
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = view.getWidth() / 2f - half;
            at[0].y = view.getHeight() / 2f - half;
            at[1].x = view.getWidth() / 2f + half;
            at[1].y = view.getHeight() / 2f + half;
            // The first and last events carry only the first finger, because ACTION_DOWN and
            // ACTION_UP describe a single pointer.
            int count = step == 0 || step == actions.length - 1 ? 1 : 2;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20L * step, actions[step], count, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @Test
    public void showsTheGivenImageAndPinchZoomsIt() {
        Store store = Backend.start().store;
        String url;
        synchronized (store) {
            url = store.interests.get(0).image();
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewImageActivity.class).putExtra("image", url);
        PreviewImageActivity screen = Robolectric.buildActivity(PreviewImageActivity.class, intent).setup().get();
        ImageView image = screen.imgPreview;
        Backend.await(() -> centrePixel(image) == 0xFFE53935);

        float fit = scale(image);
        pinch(image, 200, 400);
        assertTrue("scale " + fit + " -> " + scale(image), scale(image) > fit * 1.5f);
    }
}
