package app.core

import com.taltarel.R

/**
 * Attribute sets read by the project's custom views and behaviours.
 */
object StyleableAttrs {
    /** R.styleable.AvatarImageBehavior (res/values/attrs_avatar.xml): 0 final size, 1 final top Y, 2 final X, 3 final Y. */
    @JvmField
    val AvatarImageBehavior: IntArray = R.styleable.AvatarImageBehavior
}
