/*
 * Renders settings entries in item_settings rows, each with a title, an icon resource and an
 * indicator image, all taken from SettingsModel. The list is only read by index, and nothing here
 * handles clicks.
 */
package app.mingle.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.taltarel.R;
import com.taltarel.models.SettingsModel;

import java.util.ArrayList;

import app.util.AndroidExtensionsKt;

public final class SettingsAdapter extends RecyclerView.Adapter {
   public final ArrayList<SettingsModel> settings;

   public SettingsAdapter(Context context, ArrayList<SettingsModel> settings) {
      super();
      this.settings = settings;
   }

   @Override
   public int getItemCount() {
      return this.settings.size();
   }

   @Override
   public long getItemId(int position) {
      // Ids equal positions, so an entry's id changes if entries are inserted or removed before
      // it.
      return (long)position;
   }

   @Override
   public int getItemViewType(int position) {
      // Position doubles as the view type, so each row keeps its own pool of holders.
      return position;
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
      SettingsViewHolder holder = (SettingsViewHolder)viewHolder;
      Object item = this.settings.get(position);
      SettingsModel model = (SettingsModel)item;
      TextView titleView = holder.title;
      String title = model.getTitle();
      // Null, empty and the literal "null" in any case all render as a blank title.
      if (title == null || title.length() == 0 || "null".equalsIgnoreCase(title)) {
         title = "";
      }

      titleView.setText((CharSequence)title);
      AppCompatImageView iconView = holder.icon;
      Integer image = model.getImage();
      int imageRes;
      // A null or zero image id both map to 0, which leaves the icon with no drawable. Real
      // drawable ids pass through unchanged.
      if (image != null && image.intValue() != 0) {
         imageRes = image.intValue();
      } else {
         imageRes = 0;
      }

      iconView.setImageResource(imageRes);
      Boolean indicator = model.getIndicator();
      // indicator must be set on every model. A null value throws here.
      // The indicator visibility is set on both branches, so each bind fully decides it.
      if (indicator) {
         holder.indicator.setVisibility(View.VISIBLE);
      } else {
         holder.indicator.setVisibility(View.GONE);
      }

   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = AndroidExtensionsKt.inflate(parent, R.layout.item_settings, parent, false);
      return new SettingsViewHolder(view);
   }

   /**
    * Holds the three row views found once when the holder is built, so binding only sets their
    * contents.
    */
   public final class SettingsViewHolder extends RecyclerView.ViewHolder {
      public AppCompatTextView title;
      public AppCompatImageView icon;
      public AppCompatImageView indicator;

      public SettingsViewHolder(View view) {
         super(view);
         View child = view.findViewById(R.id.tv_title);
         this.title = (AppCompatTextView)child;
         child = view.findViewById(R.id.img_icon);
         this.icon = (AppCompatImageView)child;
         child = view.findViewById(R.id.img_indicator);
         this.indicator = (AppCompatImageView)child;
      }
   }
}
