/*
 * Keeps the intro screen's buttons in step with the ViewPager. On each page selection it updates
 * the dots first and then sets the next and skip buttons for that page. The scroll callbacks do
 * nothing.
 */
package app.listeners;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.taltarel.R;
import com.taltarel.activities.IntroActivity;

public final class IntroPageChangeListener implements ViewPager.OnPageChangeListener {
   public final IntroActivity activity;

   public IntroPageChangeListener(IntroActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
   }

   @Override
   public void onPageSelected(int pageIndex) {
      this.activity.updateDots(pageIndex);
      // The last page is index length - 1 of the layouts array, so with 3 layouts it is page 2.
      if (pageIndex == IntroActivity.getLayouts(activity).length - 1) {
         activity.tvNext.setText(activity.getString(R.string.start));
         // INVISIBLE hides skip but keeps its space, so the layout does not shift.
         activity.tvSkip.setVisibility(View.INVISIBLE);
      } else {
         activity.tvNext.setText(activity.getString(R.string.next));
         activity.tvSkip.setVisibility(View.VISIBLE);
      }
   }

   @Override
   public void onPageScrollStateChanged(int state) {
   }
}
