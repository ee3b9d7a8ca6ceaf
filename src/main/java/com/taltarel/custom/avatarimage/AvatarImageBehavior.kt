/*
 * Shrinks and slides a circular avatar as the AppBarLayout it depends on scrolls up. The target
 * size, position and lowest app-bar bottom edge come from XML attributes at construction. The
 * first dependency change records the avatar's starting size and position and derives the total
 * change for each. Every later change turns the app bar's scroll into a percentage and moves size
 * and position linearly between start and target.
 */
package com.taltarel.custom.avatarimage

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.appbar.AppBarLayout
import com.mikhaellopez.circularimageview.CircularImageView

import com.taltarel.R

/**
 * A [CoordinatorLayout.Behavior] for a [CircularImageView] which updates the ImageView's
 * appearance based on the position of an [AppBarLayout].
 *
 *
 * As the AppBarLayout scrolls up the avatar's size and positioning is updated.
 */
class AvatarImageBehavior(context: Context, attrs: AttributeSet?) :
    CoordinatorLayout.Behavior<CircularImageView>() {
    /**
     * Starting geometry, captured only once on the first dependency change, so the avatar must
     * already be laid out by then.
     */
    private var initialHeight = 0
    private var initialX = 0
    private var initialY = 0
    private var dependencyHeight = 0
    private var initialized = false

    /**
     * Derived once from the starting geometry: scrollRange is how far the app bar's bottom edge
     * can travel, and each delta is the start value minus the target.
     */
    private var scrollRange = 0f
    private var heightDelta = 0f
    private var xDelta = 0f
    private var yDelta = 0f
    private var finalX = 0f
    private var finalY = 0f
    private var finalSize = 0f
    private var minTopY = 0f

    init {
        if (attrs != null) {
            // With no attributes, every target stays 0, so the avatar would shrink to zero size at
            // the origin.
            val a = context
                .obtainStyledAttributes(attrs, R.styleable.AvatarImageBehavior)
            // Missing attributes leave the targets at 0.
            finalX = a.getDimension(R.styleable.AvatarImageBehavior_avatarFinalX, 0f)
            finalY = a.getDimension(R.styleable.AvatarImageBehavior_avatarFinalY, 0f)
            finalSize = a.getDimension(R.styleable.AvatarImageBehavior_avatarFinalSize, 0f)
            minTopY = a.getDimension(R.styleable.AvatarImageBehavior_avatarFinalTopY, 0f)
            a.recycle()
        }
    }

    override fun layoutDependsOn(parent: CoordinatorLayout, child: CircularImageView, dependency: View): Boolean {
        return dependency is AppBarLayout
    }

    override fun onDependentViewChanged(parent: CoordinatorLayout, child: CircularImageView, dependency: View): Boolean {
        val avatar: CircularImageView = child

        // The initialized flag keeps later calls from re-reading the avatar's already-changed size
        // and position as its start.
        if (!initialized) {
            initialHeight = avatar.height
            initialX = avatar.x.toInt()
            initialY = avatar.y.toInt()
            dependencyHeight = dependency.height
            scrollRange = dependencyHeight - minTopY
            heightDelta = initialHeight - finalSize
            xDelta = initialX - finalX
            yDelta = initialY - finalY
            initialized = true
        }
        // dependency.y goes negative as the app bar scrolls up, so this is its current bottom
        // edge; clamping at minTopY caps the percentage at 100.
        var appbarBottomY = dependencyHeight + dependency.y
        if (appbarBottomY < minTopY) {
            appbarBottomY = minTopY
        }
        val distance = dependencyHeight - appbarBottomY
        // Example: dependencyHeight 600 and minTopY 100 give scrollRange 500; y of -250 gives
        // bottom 350, distance 250 and 50 percent. With heightDelta 200-80=120, scaleSize is 60
        // and the height becomes 140.
        val percent = distance * 100 / scrollRange
        val scaleSize = heightDelta * percent / 100
        val layoutParams =
            avatar.layoutParams as CoordinatorLayout.LayoutParams
        val height = (initialHeight - scaleSize).toInt()
        layoutParams.height = height
        // Width follows height so the avatar stays square.
        layoutParams.width = height
        avatar.layoutParams = layoutParams
        val xMove = xDelta * percent / 100
        val yMove = yDelta * percent / 100
        // The avatar moves the same percentage of the way from its start toward (finalX, finalY).
        avatar.x = initialX - xMove
        avatar.y = initialY - yMove
        // Returning true tells CoordinatorLayout the child's size or position changed.
        return true
    }
}
