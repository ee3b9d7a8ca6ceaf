package app.mingle.list

import android.content.Context
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView

/**
 * Base of the list adapters whose rows RemoveMingleCallback deletes: it removes the row from
 * [mingles] and shows the server's message on [coordinatorLayout].
 */
abstract class DeletableListAdapter<T>(
    @JvmField val context: Context,
    @JvmField val coordinatorLayout: CoordinatorLayout,
    @JvmField val mingles: ArrayList<T>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>()
