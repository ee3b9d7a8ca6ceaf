/*
 * Holds the zoom limits and the current view shared with ImageTouchListener. attach must run
 * first: it resets the matrix and limits whenever the view or drawable changes, and adjustValue
 * and updateBounds then read the view it stored and throw if there is none. updateBounds clamps
 * only the translation, using the scale already in the matrix, so onScale clamps the scale itself
 * with adjustValue before applying it.
 */
package app.image.correction

import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.widget.ImageView

/**
 * Keeps the image matrix of [imageView] valid: the scale between the fit-center scale and four
 * times that, and the image covering the view (or centered where it is smaller than the view).
 */
internal class ImageCorrector {

    var imageView: ImageView? = null
    var minScale = 1f
    var maxScale = 4f
    private var drawable: Drawable? = null
    /**
     * Shared by adjustValue and updateBounds and refilled on every adjustValue call, so a value
     * needed across calls must be copied out first.
     */
    private val values = FloatArray(9)

    /**
     * Switches the view to a matrix that fits the image in the center, when the view or its
     * drawable changed. Returns false while there is nothing to zoom.
     */
    fun attach(view: ImageView): Boolean {
        val image = view.drawable
        if (image == null || image.intrinsicWidth <= 0 || image.intrinsicHeight <= 0 || view.width == 0 || view.height == 0) {
            return false
        }
        // Comparing by identity keeps the user's zoom across touches and resets it only for a new
        // view or drawable.
        if (view !== imageView || image !== drawable) {
            val fit = Matrix()
            fit.setRectToRect(
                RectF(0f, 0f, image.intrinsicWidth.toFloat(), image.intrinsicHeight.toFloat()),
                RectF(0f, 0f, view.width.toFloat(), view.height.toFloat()),
                Matrix.ScaleToFit.CENTER
            )
            fit.getValues(values)
            minScale = values[Matrix.MSCALE_X]
            // A 2000 by 1000 image in a 1000 by 1000 view fits at 0.5, so the scale may range from
            // 0.5 to 2.0.
            maxScale = minScale * 4
            view.scaleType = ImageView.ScaleType.MATRIX
            view.imageMatrix = fit
            imageView = view
            drawable = image
        }
        return true
    }

    /** Returns value brought into the allowed range of the matrix entry at matrixIndex. */
    fun adjustValue(matrixIndex: Int, value: Float): Float {
        val imageView = imageView!!
        imageView.imageMatrix.getValues(values)
        return when (matrixIndex) {
            Matrix.MSCALE_X, Matrix.MSCALE_Y -> value.coerceIn(minScale, maxScale)
            // The image width is the drawable width times the current x scale: a 1000-wide
            // drawable at scale 1.5 in an 800-wide view gives free -700, so the x offset is held
            // in -700 to 0.
            Matrix.MTRANS_X -> value.coerceIn(range(imageView.width, imageView.drawable.intrinsicWidth * values[Matrix.MSCALE_X]))
            Matrix.MTRANS_Y -> value.coerceIn(range(imageView.height, imageView.drawable.intrinsicHeight * values[Matrix.MSCALE_Y]))
            else -> value
        }
    }

    /** Moves the image back inside its bounds after a change of scale or position. */
    fun updateBounds() {
        val imageView = imageView!!
        val matrix = Matrix(imageView.imageMatrix)
        matrix.getValues(values)
        val transX = values[Matrix.MTRANS_X]
        val transY = values[Matrix.MTRANS_Y]
        // The offsets were copied into locals before these calls because adjustValue refills
        // values.
        matrix.postTranslate(adjustValue(Matrix.MTRANS_X, transX) - transX, adjustValue(Matrix.MTRANS_Y, transY) - transY)
        imageView.imageMatrix = matrix
    }

    // An image wider than the view may move until its edges reach the view's; a narrower one stays
    // centered.
    private fun range(viewSize: Int, imageSize: Float): ClosedFloatingPointRange<Float> {
        val free = viewSize - imageSize
        return if (free >= 0) free / 2..free / 2 else free..0f
    }
}
