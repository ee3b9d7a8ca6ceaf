package unnamed;

import android.view.View;

import app.mingle.list.BelnoNexAdapter;
import com.taltarel.models.MatesModel;

/**
 * Types 0 and 1 behave the same. mate must be a MatesModel.Result and adapter a BelnoNexAdapter.
 */
public final class SelectMateClickListener implements View.OnClickListener {
    // Both types open the mate's profile
    public final int type;
    public final Object adapter;
    public final Object mate;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                String id = ((MatesModel.Result) this.mate).getId();
                // An id that is null, empty, or "null" in any case is passed on as an
                // empty string. openProfile can therefore receive an empty id.
                BelnoNexAdapter.openProfile((BelnoNexAdapter) this.adapter, (id == null || id.length() == 0 || "null".equalsIgnoreCase(id)) ? "" : id);
                return;
            case 1:
                String id2 = ((MatesModel.Result) this.mate).getId();
                BelnoNexAdapter.openProfile((BelnoNexAdapter) this.adapter, (id2 == null || id2.length() == 0 || "null".equalsIgnoreCase(id2)) ? "" : id2);
                return;
            default:
                throw null;
        }
    }

    public SelectMateClickListener(int type, Object adapter, Object mate) {
        this.type = type;
        this.adapter = adapter;
        this.mate = mate;
    }
}
