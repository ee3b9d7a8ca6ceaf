/*
 * Turns touch gestures into changes of the image matrix: onTouch attaches the view to a shared
 * ImageCorrector, then feeds each event to both a pinch detector and a gesture detector. Pinch and
 * drag change the matrix at once and then call updateBounds to pull the image back in; fling and
 * double tap run a 300 ms animation whose frames go to TranslateUpdateListener or
 * ScaleUpdateListener. Only one animation runs at a time, and a new touch stops it.
 */
package app.image.correction

import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Matrix
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView

/**
 * Pinch zoom, pan, fling and double-tap zoom of an ImageView's image, through its image matrix.
 */
class ImageTouchListener(context: Context) : View.OnTouchListener {

    private val corrector = ImageCorrector()
    private var animator: ValueAnimator? = null

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val imageView = corrector.imageView ?: return false
            val matrix = Matrix(imageView.imageMatrix)
            val scale = currentValue(Matrix.MSCALE_X)
            // The new scale is clamped first and turned back into a factor: at scale 2 with limits
            // 1 to 4, a pinch factor of 3 asks for 6, is clamped to 4, and applies a factor of 2
            // around the fingers' focus.
            val factor = corrector.adjustValue(Matrix.MSCALE_X, scale * detector.scaleFactor) / scale
            matrix.postScale(factor, factor, detector.focusX, detector.focusY)
            imageView.imageMatrix = matrix
            corrector.updateBounds()
            return true
        }
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            val imageView = corrector.imageView ?: return false
            val matrix = Matrix(imageView.imageMatrix)
            // GestureDetector gives the distance as last position minus current, so it is negated
            // to move the image with the finger.
            matrix.postTranslate(-distanceX, -distanceY)
            imageView.imageMatrix = matrix
            corrector.updateBounds()
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            val x = currentValue(Matrix.MTRANS_X)
            val y = currentValue(Matrix.MTRANS_Y)
            // The end point is a quarter of the velocity in pixels per second: a fling at 2000
            // animates the x offset from x to x plus 500.
            animate(
                ValueAnimator.ofPropertyValuesHolder(
                    PropertyValuesHolder.ofFloat("translateX", x, x + velocityX / 4),
                    PropertyValuesHolder.ofFloat("translateY", y, y + velocityY / 4)
                ),
                TranslateUpdateListener(corrector)
            )
            return true
        }

        // Zooms in around the tapped point, or back out to the whole image.
        override fun onDoubleTap(e: MotionEvent): Boolean {
            val imageView = corrector.imageView ?: return false
            val scale = currentValue(Matrix.MSCALE_X)
            // With minScale 0.5, a scale above 0.525 zooms back out to 0.5, and any scale up to it
            // zooms in to 1.25.
            val target = if (scale > corrector.minScale * 1.05f) corrector.minScale else corrector.minScale * 2.5f
            if (imageView.imageMatrix.isIdentity) {
                // An identity matrix is not kept by the view, so the steps could not change it in place.
                imageView.imageMatrix = Matrix().apply { setScale(target, target, e.x, e.y) }
                corrector.updateBounds()
                return true
            }
            animate(ValueAnimator.ofFloat(scale, target), ScaleUpdateListener(corrector, e.x, e.y))
            return true
        }
    })

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        if (!corrector.attach(view as ImageView)) {
            return false
        }
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            // A new finger-down stops any fling or zoom animation still moving the image.
            animator?.cancel()
        }
        scaleDetector.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)
        // Consumes every event once attached, so the rest of the gesture keeps coming here.
        return true
    }

    private fun currentValue(matrixIndex: Int): Float {
        val values = FloatArray(9)
        corrector.imageView!!.imageMatrix.getValues(values)
        return values[matrixIndex]
    }

    private fun animate(animator: ValueAnimator, listener: ValueAnimator.AnimatorUpdateListener) {
        this.animator?.cancel()
        animator.duration = 300
        animator.interpolator = DecelerateInterpolator()
        animator.addUpdateListener(listener)
        animator.start()
        this.animator = animator
    }
}
