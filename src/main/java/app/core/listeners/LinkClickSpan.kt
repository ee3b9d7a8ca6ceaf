/*
 * Hands a tap on the spanned text to the CmsLinkClickListener carried as the second half of the
 * pair, passing the tapped view along.
 */
package app.core.listeners

import android.text.style.ClickableSpan
import android.view.View
import unnamed.CmsLinkClickListener

/**
 * Link span over one label of a text; a tap on it runs the label's listener.
 */
class LinkClickSpan(private val textToSpan: Pair<String, CmsLinkClickListener>) : ClickableSpan() {
    override fun onClick(widget: View) {
        textToSpan.second.onClick(widget)
    }
}
