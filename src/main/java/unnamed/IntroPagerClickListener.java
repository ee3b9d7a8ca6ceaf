/*
 * Drives the intro screen's buttons: one code ends the intro at once, the other advances the
 * ViewPager of IntroActivity by one page and ends the intro once the last layout is passed. The
 * page count comes from IntroActivity.getLayouts, so the pager's pages and that array must stay
 * the same length.
 */
package unnamed;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.taltarel.activities.IntroActivity;

import kotlin.jvm.internal.Intrinsics;

public final class IntroPagerClickListener implements View.OnClickListener {
    // 0 finishes the intro, 1 moves to the next page or finishes on the last one
    public final int type;
    public final Object activity;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                IntroActivity.finishIntro((IntroActivity) this.activity);
                return;
            case 1:
                ViewPager viewPager = ((IntroActivity) this.activity).viewPager;
                if (viewPager != null) {
                    // Example: with 3 layouts and the pager on item 2, nextItem is 3, which is not
                    // below 3, so the intro finishes instead of paging.
                    int nextItem = viewPager.getCurrentItem() + 1;
                    if (nextItem < IntroActivity.getLayouts((IntroActivity) this.activity).length) {
                        ViewPager viewPager2 = ((IntroActivity) this.activity).viewPager;
                        if (viewPager2 != null) {
                            viewPager2.setCurrentItem(nextItem);
                            return;
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("viewPager");
                            throw null;
                        }
                    } else {
                        IntroActivity.finishIntro((IntroActivity) this.activity);
                        return;
                    }
                } else {
                    // The viewPager field must be set before any click; while it is null a Kotlin
                    // uninitialized-property exception is thrown.
                    Intrinsics.throwUninitializedPropertyAccessException("viewPager");
                    throw null;
                }
            default:
                throw null;
        }
    }

    public IntroPagerClickListener(int type, Object activity) {
        this.type = type;
        this.activity = activity;
    }
}
