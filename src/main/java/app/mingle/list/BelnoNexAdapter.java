/*
 * Shows mates in item_my_mates rows with a name, verified badge and picture, and wires three taps
 * per row. The picture and info button go to SelectMateClickListener with 0 and 1 plus the mate,
 * and the chat button goes to ChatOpenListener with the row index. openProfile is a public static
 * helper that takes the adapter explicitly and uses its context to start ProfileActivity for a
 * user id.
 */
package app.mingle.list;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.taltarel.R;
import com.taltarel.models.MatesModel;
import com.taltarel.profile.ProfileActivity;

import java.util.ArrayList;
import java.util.Objects;

import app.util.AndroidExtensionsKt;
import app.util.AppUtilsKt;
import unnamed.SelectMateClickListener;

public final class BelnoNexAdapter extends RecyclerView.Adapter {
   public final ArrayList<MatesModel.Result> mates;
   public final Context context;

   public BelnoNexAdapter(Context context, ArrayList<MatesModel.Result> arrayList) {
      super();
      this.context = context;
      this.mates = arrayList;
   }

   /**
    * Skips the empty string and the literal text "null" in any case, such as "NULL", so no profile
    * screen opens for them. Any other id is passed as the "user_id" extra. userId must be non-null
    * because length() is called on it.
    */
   public static final void openProfile(BelnoNexAdapter adapter, String userId) {
      if (userId.length() > 0 && !"null".equalsIgnoreCase(userId)) {
         Intent intent = new Intent(adapter.context, ProfileActivity.class);
         intent.putExtra("user_id", userId);
         adapter.context.startActivity(intent);
      }
   }

   @Override
   public int getItemCount() {
      return this.mates.size();
   }

   @Override
   public long getItemId(int position) {
      return (long)position;
   }

   @Override
   public int getItemViewType(int position) {
      // Each position is its own view type, so holders are only reused for the row at the same
      // index.
      return position;
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
      BelnoNexViewHolder holder = (BelnoNexViewHolder)viewHolder;
      Object item = this.mates.get(position);
      MatesModel.Result mate = (MatesModel.Result)item;
      holder.name.setText((CharSequence)(AppUtilsKt.valueOrEmpty(mate.getFirst_name()) + " " + AppUtilsKt.valueOrEmpty(mate.getLast_name())));
      String verified = mate.getVerified();
      // A null verified value throws NullPointerException here instead of counting as unverified.
      // Only "1" shows the badge.
      Objects.requireNonNull(verified);
      if ("1".equals(verified)) {
         holder.verifiedIcon.setVisibility(View.VISIBLE);
      }

      String picture = AppUtilsKt.valueOrEmpty(mate.getProfile_picture());
      AppUtilsKt.loadImage(this.context, picture, holder.profileImage, R.drawable.ic_default_user);
      holder.profileImage.setOnClickListener(new SelectMateClickListener(0, this, mate));
      holder.infoButton.setOnClickListener(new SelectMateClickListener(1, this, mate));
      // The chat listener gets the position rather than the model, and it looks the mate up again
      // in the list when tapped.
      holder.chatButton.setOnClickListener(new ChatOpenListener(this, position));
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = AndroidExtensionsKt.inflate(parent, R.layout.item_my_mates, parent, false);
      return new BelnoNexViewHolder(view);
   }

   public final class BelnoNexViewHolder extends RecyclerView.ViewHolder {
      public AppCompatImageView profileImage;
      public AppCompatTextView name;
      public AppCompatImageView verifiedIcon;
      public AppCompatImageView infoButton;
      public AppCompatImageView chatButton;

      public BelnoNexViewHolder(View view) {
         super(view);
         View child = view.findViewById(R.id.img_profile);
         this.profileImage = (AppCompatImageView)child;
         child = view.findViewById(R.id.tv_name);
         this.name = (AppCompatTextView)child;
         child = view.findViewById(R.id.img_verified);
         this.verifiedIcon = (AppCompatImageView)child;
         child = view.findViewById(R.id.img_info);
         this.infoButton = (AppCompatImageView)child;
         child = view.findViewById(R.id.img_chat);
         this.chatButton = (AppCompatImageView)child;
      }
   }
}
