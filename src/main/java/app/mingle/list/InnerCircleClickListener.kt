package app.mingle.list

import android.view.View
import app.listeners2.TripleStringListener
import app.util.valueOrEmpty
import com.taltarel.models.MyCircleModel

/**
 * View Click Listener class to provide listener to all the items of RecyclerView.
 * @param circle is the target circle object which user clicked on.
 * @param type is the type of list from which view is originated.
 */
class InnerCircleClickListener(val owner: InnerCirclesAdapter, val circle: MyCircleModel.Result.InnerCircle, val type: String) : View.OnClickListener {
    /**
     * Sends circle_id, id and type to the host, which must implement TripleStringListener. A null,
     * empty or "null" id is sent as an empty string.
     */
    override fun onClick(view: View) {
        (owner.context as TripleStringListener).onDataReceived(if (circle.circle_id.isNullOrEmpty() || circle.circle_id.equals("null", true)) "" else circle.circle_id.valueOrEmpty(), if (circle.id.isNullOrEmpty() || circle.id.equals("null", true)) "" else circle.id.valueOrEmpty(), type)
    }
}
