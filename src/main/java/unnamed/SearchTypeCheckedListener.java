/*
 * Reacts to two radio groups of SearchActivity, picked by the type code: one switches the search
 * between mates and mingles, the other sets the distance unit. Switching search type also shows
 * the calendar section only for mingles and calls clearFilters. Checked ids that match no known
 * button are ignored.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.taltarel.R;
import com.taltarel.mingle.SearchActivity;

import kotlin.jvm.internal.Intrinsics;

public final class SearchTypeCheckedListener implements RadioGroup.OnCheckedChangeListener {
    // 0 picks the search type, 1 picks the distance unit
    public final int type;
    public final Object activity;

    public SearchTypeCheckedListener(int type, Object activity) {
        this.type = type;
        this.activity = activity;
    }

    @Override // android.widget.RadioGroup.OnCheckedChangeListener
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (this.type) {
            case 0:
                // llCalendar must already be set; otherwise a Kotlin uninitialized-property
                // exception is thrown after setSearchType has already changed the search type.
                if (checkedId == R.id.rb_mates) {
                    SearchActivity searchActivity = (SearchActivity) this.activity;
                    searchActivity.setSearchType("mates");
                    ViewGroup viewGroup = searchActivity.llCalendar;
                    if (viewGroup != null) {
                        viewGroup.setVisibility(View.GONE);
                        ((SearchActivity) this.activity).clearFilters();
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("llCalendar");
                    throw null;
                } else if (checkedId != R.id.rb_mingles) {
                    return;
                } else {
                    SearchActivity searchActivity = (SearchActivity) this.activity;
                    searchActivity.setSearchType("mingles");
                    ViewGroup viewGroup = searchActivity.llCalendar;
                    if (viewGroup != null) {
                        viewGroup.setVisibility(View.VISIBLE);
                        ((SearchActivity) this.activity).clearFilters();
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("llCalendar");
                    throw null;
                }
            case 1:
                if (checkedId != R.id.rb_km) {
                    if (checkedId != R.id.rb_miles) {
                        return;
                    }
                    SearchActivity searchActivity = (SearchActivity) this.activity;
                    // The unit passed on is the text R.string.miles or R.string.km resolves to in
                    // the current locale, not a fixed key.
                    String unit = searchActivity.getString(R.string.miles);
                    searchActivity.setDistanceUnit(unit);
                    return;
                }
                SearchActivity searchActivity = (SearchActivity) this.activity;
                String unit = searchActivity.getString(R.string.km);
                searchActivity.setDistanceUnit(unit);
                return;
            default:
                throw null;
        }
    }
}
