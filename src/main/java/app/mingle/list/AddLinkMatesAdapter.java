/*
 * Binds a list of mates into item_add_link_mates rows, and the adapter itself only reads that list
 * by index. Each bind fills in the name, verified badge and profile picture. It then styles the
 * action button and pending label from the mate's status string, using one mapping when
 * activityType is "is_add_mates" and another for any other value. The three taps in each row go to
 * listener objects built with this adapter, so they can reach its context and fields.
 */
package app.mingle.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.taltarel.R;
import com.taltarel.models.MatesModel;

import java.util.ArrayList;

import app.util.AndroidExtensionsKt;
import app.util.AppUtilsKt;

public final class AddLinkMatesAdapter extends RecyclerView.Adapter {
   public final String activityType;
   public final ArrayList<MatesModel.Result> arrayList;
   public final String circleId;
   public final Context context;

   public AddLinkMatesAdapter(Context context, String circleId, String activityType, ArrayList<MatesModel.Result> arrayList) {
      super();
      this.context = context;
      this.circleId = circleId;
      this.activityType = activityType;
      this.arrayList = arrayList;
   }

   @Override
   public int getItemCount() {
      return this.arrayList.size();
   }

   @Override
   public long getItemId(int position) {
      return (long)position;
   }

   @Override
   public int getItemViewType(int position) {
      return position;
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
      AddLinkViewHolder holder = (AddLinkViewHolder)viewHolder;
      Object item = this.arrayList.get(position);
      MatesModel.Result mates = (MatesModel.Result)item;
      String userId = AppUtilsKt.valueOrEmpty(mates.getId());
      String firstName = AppUtilsKt.valueOrEmpty(mates.getFirst_name());
      String lastName = AppUtilsKt.valueOrEmpty(mates.getLast_name());
      String verified = AppUtilsKt.valueOrEmpty(mates.getVerified());
      String profilePicture = AppUtilsKt.valueOrEmpty(mates.getProfile_picture());
      String mateStatus = AppUtilsKt.valueOrEmpty(mates.getMate_status());
      holder.name.setText((CharSequence)(firstName + " " + lastName));
      // Only the exact string "1" changes the badge, and it makes the badge visible.
      if (verified.equals("1")) {
         holder.verifiedIcon.setVisibility(View.VISIBLE);
      }

      AppUtilsKt.loadImage(this.context, profilePicture, holder.profileImage, R.drawable.ic_default_user);
      // In add mode, status "0" shows the add icon on gray, "1" shows the pending label with a
      // red, disabled button, and "2" swaps to a tick on green. Any other value sets both views to
      // GONE, so they take no space.
      if ("is_add_mates".equals(this.activityType)) {
         holder.addButton.setImageResource(R.drawable.ic_add_user);
         switch(mateStatus) {
         case "0":
            holder.pendingText.setVisibility(View.INVISIBLE);
            holder.addButton.setBackground(ContextCompat.getDrawable(this.context, R.drawable.gray_round_btn));
            break;
         case "1":
            holder.pendingText.setVisibility(View.VISIBLE);
            holder.addButton.setBackground(ContextCompat.getDrawable(this.context, R.drawable.red_round_btn));
            holder.addButton.setEnabled(false);
            break;
         case "2":
            holder.pendingText.setVisibility(View.INVISIBLE);
            holder.addButton.setImageResource(R.drawable.ic_tick_white);
            holder.addButton.setBackground(ContextCompat.getDrawable(this.context, R.drawable.green_round_btn));
            break;
         default:
            holder.pendingText.setVisibility(View.GONE);
            holder.addButton.setVisibility(View.GONE);
         }
      } else {
         // In every other mode the pending label stays hidden but keeps its space. There is no
         // case for "1", so status "1" falls to default and leaves the button invisible.
         holder.pendingText.setVisibility(View.INVISIBLE);
         switch(mateStatus) {
         case "0":
            holder.addButton.setImageResource(R.drawable.ic_link);
            holder.addButton.setBackground(ContextCompat.getDrawable(this.context, R.drawable.gray_round_btn));
            break;
         case "2":
            holder.addButton.setImageResource(R.drawable.ic_tick_white);
            holder.addButton.setBackground(ContextCompat.getDrawable(this.context, R.drawable.green_round_btn));
            break;
         default:
            holder.addButton.setVisibility(View.INVISIBLE);
         }
      }

      // The profile tap gets the user id, the add tap gets the position, status and whole model,
      // and the menu tap gets the holder. The leading 0 and 1 are passed to the same listener
      // class.
      holder.profileImage.setOnClickListener(new unnamed.MateClickListener(0, this, userId));
      // Position and status are copied at bind time, so the listener acts on the values from this
      // row's latest bind.
      holder.addButton.setOnClickListener(new MateClickListener(this, position, mateStatus, mates));
      holder.menuButton.setOnClickListener(new unnamed.MateClickListener(1, this, holder));
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = AndroidExtensionsKt.inflate(parent, R.layout.item_add_link_mates, parent, false);
      return new AddLinkViewHolder(view);
   }

   /**
    * Looks up the six row views once per holder, so each bind only sets their contents. Every cast
    * assumes the matching view type in the layout.
    */
   public final class AddLinkViewHolder extends RecyclerView.ViewHolder {
      public AppCompatImageView profileImage;
      public AppCompatTextView name;
      public AppCompatImageView verifiedIcon;
      public AppCompatImageView addButton;
      public AppCompatTextView pendingText;
      public AppCompatImageView menuButton;

      public AddLinkViewHolder(View view) {
         super(view);
         View child = view.findViewById(R.id.img_profile);
         this.profileImage = (AppCompatImageView)child;
         child = view.findViewById(R.id.tv_name);
         this.name = (AppCompatTextView)child;
         child = view.findViewById(R.id.img_verified);
         this.verifiedIcon = (AppCompatImageView)child;
         child = view.findViewById(R.id.iv_add);
         this.addButton = (AppCompatImageView)child;
         child = view.findViewById(R.id.tv_pending);
         this.pendingText = (AppCompatTextView)child;
         child = view.findViewById(R.id.img_menu);
         this.menuButton = (AppCompatImageView)child;
      }
   }
}
