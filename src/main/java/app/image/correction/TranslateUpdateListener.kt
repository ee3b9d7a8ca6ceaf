/*
 * Drives a pan animation on the corrector's image view. Each frame reads the animator's
 * "translateX" and "translateY" values, adjusts them, and post-translates the image matrix by the
 * difference from its current translation. The animator must carry Float values under both names,
 * or the casts fail.
 */
package app.image.correction

import android.animation.ValueAnimator
import android.graphics.Matrix

internal class TranslateUpdateListener(corrector: ImageCorrector) :
    MatrixUpdateListener(corrector) {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        corrector.apply {
            val imageView = imageView!!
            val matrix = imageView.imageMatrix
            val matrixValues = getMatrixValues()
            matrix.getValues(matrixValues)
            // Example: current MTRANS_X of 40 and an adjusted target of 100 give a delta of 60, so
            // after postTranslate the translation is 100.
            val currentTransX = adjustValue(
                Matrix.MTRANS_X,
                animation.getAnimatedValue(
                    "translateX"
                ) as Float
            ) - matrixValues[Matrix.MTRANS_X]
            val currentTransY = adjustValue(
                Matrix.MTRANS_Y,
                animation.getAnimatedValue(
                    "translateY"
                ) as Float
            ) - matrixValues[Matrix.MTRANS_Y]
            matrix.postTranslate(currentTransX, currentTransY)
            imageView.invalidate()
        }
    }
}
