/*
 * Shows a list of SpinnerModel names in item_spinner rows as plain text, with one view type per
 * position and no click handling.
 */
package app.mingle.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.taltarel.R;
import com.taltarel.models.SpinnerModel;

import java.util.ArrayList;

import app.util.AndroidExtensionsKt;

public final class SpinnerAdapter extends RecyclerView.Adapter {
   public final ArrayList<SpinnerModel> spinnerItems;

   public SpinnerAdapter(Context context, ArrayList<SpinnerModel> spinnerItems) {
      super();
      this.spinnerItems = spinnerItems;
   }

   @Override
   public int getItemCount() {
      return this.spinnerItems.size();
   }

   @Override
   public long getItemId(int position) {
      return (long)position;
   }

   @Override
   public int getItemViewType(int position) {
      // Every position is a distinct view type, so RecyclerView never rebinds one row's holder to
      // another index.
      return position;
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
      SpinnerViewHolder holder = (SpinnerViewHolder)viewHolder;
      Object item = this.spinnerItems.get(position);
      SpinnerModel model = (SpinnerModel)item;
      TextView titleView = holder.title;
      String name = model.getName();
      // A missing name, whether null, "" or "null" in any case, shows as an empty row rather than
      // the word "null".
      if (name == null || name.length() == 0 || "null".equalsIgnoreCase(name)) {
         name = "";
      }

      titleView.setText((CharSequence)name);
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = AndroidExtensionsKt.inflate(parent, R.layout.item_spinner, parent, false);
      return new SpinnerViewHolder(view);
   }

   /**
    * Holds a single view. The cast assumes tv_title in item_spinner is an AppCompatTextView; any
    * other view type makes construction throw ClassCastException.
    */
   public final class SpinnerViewHolder extends RecyclerView.ViewHolder {
      public AppCompatTextView title;

      public SpinnerViewHolder(View view) {
         super(view);
         View child = view.findViewById(R.id.tv_title);
         this.title = (AppCompatTextView)child;
      }
   }
}
