/*
 * A click on a circle mate row reports that row's position, fixed when the listener is made, to
 * the adapter's context.
 */
package app.mingle.list

import android.view.View
import app.listeners2.StartProgressListener

class CircleMateItemClickListener(private val adapter: CircleMatesAdapter, private val position: Int) : View.OnClickListener {
    /**
     * The context must implement StartProgressListener, or the cast throws.
     */
    override fun onClick(view: View) {
        (adapter.context as StartProgressListener)
                .onProgress(position)
    }
}
