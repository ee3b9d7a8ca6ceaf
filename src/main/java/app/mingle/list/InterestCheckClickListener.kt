/*
 * Keeps the interest checkboxes in sync, using the checkbox tag as the row index, with row 0
 * acting as select-all.
 */
package app.mingle.list

import android.view.View

class InterestCheckClickListener(private val adapter: InterestAdapter, private val holder: InterestAdapter.InterestHolder) : View.OnClickListener {
    override fun onClick(view: View) {
        val pos = holder.checkBox.tag as Int
        // Tapping row 0 copies its new checked state to every row, row 0 included.
        if (pos == 0) {
            for (result in adapter.items) {
                result.is_checked = holder.checkBox.isChecked
            }
        } else {
            adapter.items[pos].is_checked = !(adapter.items[pos].is_checked == true)

            // Item 0 toggles all others; it stays checked only while every other item is checked
            var numberOfChecked = 0
            for (result in adapter.items.subList(1, adapter.items.size)) {
                if (result.is_checked == true)
                    numberOfChecked += 1
            }
            // For example, 4 items with rows 1 to 3 checked give 3 + 1 == 4, so row 0 becomes
            // checked.
            adapter.items[0].is_checked = numberOfChecked + 1 == adapter.items.size
        }
        adapter.notifyDataSetChanged()
    }
}
