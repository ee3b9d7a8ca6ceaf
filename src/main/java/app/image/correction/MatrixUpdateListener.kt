/*
 * Gives each animation step the corrector to clamp with, plus one nine-entry array reused across
 * frames instead of allocated per frame.
 */
package app.image.correction

import android.animation.ValueAnimator

/**
 * Base of the animation steps that change the image matrix through an [ImageCorrector].
 */
internal abstract class MatrixUpdateListener(val corrector: ImageCorrector) :
    ValueAnimator.AnimatorUpdateListener {

    private val matrixValues = FloatArray(9)

    /** A reusable array for Matrix.getValues. */
    fun getMatrixValues(): FloatArray = matrixValues
}
