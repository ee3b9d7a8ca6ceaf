/*
 * Flips an interest's selection between "Y" and "N" on tap, then makes the adapter rebind every
 * row.
 */
package app.mingle.list;

import android.view.View;

import com.taltarel.models.InterestModel;


public final class InterestToggleListener implements View.OnClickListener {
   public final SelectInterestAdapter owner;
   public final String selectedFlag;
   public final InterestModel.Result interest;

   public InterestToggleListener(SelectInterestAdapter owner, String selectedFlag, InterestModel.Result interest) {
      this.owner = owner;
      this.selectedFlag = selectedFlag;
      this.interest = interest;
   }

   @Override
   public final void onClick(View v) {
      SelectInterestAdapter adapter = this.owner;
      String selectedFlag = this.selectedFlag;
      InterestModel.Result interest = this.interest;
      // The decision uses the flag given at construction, not the model's current value. A flag
      // other than Y or N leaves the model unchanged, though the rows still rebind.
      if ("Y".equalsIgnoreCase(selectedFlag))
         interest.set_selected("N");
      else if ("N".equalsIgnoreCase(selectedFlag))
         interest.set_selected("Y");
      adapter.notifyDataSetChanged();
   }
}
