/*
 * Colours each # or @ that is followed by word characters, using the primary colour that Config
 * reads once from resources.
 */
package app.views.tagging

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.taltarel.R

/**
 * Shows a text with its #tags and @mentions in the app's primary colour.
 */
class TagPresenter(private val config: Config, @Suppress("UNUSED_PARAMETER") listener: Any? = null) {

    class Config(context: Context) {
        val color = ContextCompat.getColor(context, R.color.colorPrimary)
    }

    fun setText(textView: TextView, text: CharSequence) {
        val spannable = SpannableString(text)
        Regex("[#@]\\w+").findAll(text).forEach {
            // Regex ranges are inclusive and span ends exclusive, hence last + 1: in "hi #cat"
            // indices 3 to 7 are coloured, while a lone "#" matches nothing.
            spannable.setSpan(ForegroundColorSpan(config.color), it.range.first, it.range.last + 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        textView.text = spannable
    }
}
