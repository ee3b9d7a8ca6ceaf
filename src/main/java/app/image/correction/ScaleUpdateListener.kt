/*
 * Drives a zoom animation on the corrector's image view. Each frame turns the animated scale into
 * a multiplier relative to the matrix's current scale, then post-scales around pivotX and pivotY,
 * or around the origin when usePivot is false. It then updates the bounds and redraws.
 */
package app.image.correction

import android.animation.ValueAnimator
import android.graphics.Matrix

internal class ScaleUpdateListener(
    corrector: ImageCorrector,
    var pivotX: Float,
    var pivotY: Float
) : MatrixUpdateListener(corrector) {

    var usePivot: Boolean = true

    override fun onAnimationUpdate(animation: ValueAnimator) {
        corrector.apply {
            val imageView = imageView!!
            if (imageView.drawable == null) {
                return
            }

            val matrix = imageView.imageMatrix
            val matrixValues = getMatrixValues()
            matrix.getValues(matrixValues)
            val animatedValue = animation.animatedValue
            // Example: current MSCALE_X of 2 and an adjusted target of 3 give a factor of 1.5, so
            // after postScale the matrix scale is 3.
            val requiredScale =
                adjustValue(Matrix.MSCALE_X, ((animatedValue as Float))) / matrixValues[Matrix.MSCALE_X]
            if (usePivot) {
                matrix.postScale(requiredScale, requiredScale, pivotX, pivotY)
            } else {
                matrix.postScale(requiredScale, requiredScale)
            }
            updateBounds()
            imageView.invalidate()
        }
    }
}
