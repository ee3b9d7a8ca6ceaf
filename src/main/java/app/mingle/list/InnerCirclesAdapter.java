/*
 * Lists inner circles in item_inner_circles rows, each showing the circle name, its first letter
 * in a badge, and a member count. A circle whose id is "0" is drawn as an add tile, with a gray
 * "+" badge and no visible count. Tapping a row's main layout hands the circle and its cleaned-up
 * name to InnerCircleClickListener.
 */
package app.mingle.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.taltarel.R;
import com.taltarel.models.MyCircleModel;

import java.util.ArrayList;

import app.util.AndroidExtensionsKt;

public final class InnerCirclesAdapter extends RecyclerView.Adapter {
   public final ArrayList<MyCircleModel.Result.InnerCircle> circles;
   public final Context context;

   public InnerCirclesAdapter(Context context, ArrayList<MyCircleModel.Result.InnerCircle> arrayList) {
      super();
      this.context = context;
      this.circles = arrayList;
   }

   @Override
   public int getItemCount() {
      return this.circles.size();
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
      InnerCircleViewHolder holder = (InnerCircleViewHolder)viewHolder;
      Object item = this.circles.get(position);
      MyCircleModel.Result.InnerCircle circle = (MyCircleModel.Result.InnerCircle)item;
      String name = circle.getName();
      // Null, empty and the text "null" in any case all become "", so the later steps always get a
      // non-null string.
      if (name == null || name.length() == 0 || "null".equalsIgnoreCase(name)) {
         name = "";
      }

      holder.circleName.setText((CharSequence)name);
      AppCompatTextView sortNameView = holder.sortName;
      String initial;
      // The badge shows the first character, so "Family" gives "F". An empty name gives an empty
      // badge instead of failing in substring.
      if (name.isEmpty()) {
         initial = "";
      } else {
         initial = name.substring(0, 1);
      }

      sortNameView.setText((CharSequence)initial);
      AppCompatTextView matesCountView = holder.matesCount;
      String totalMates = circle.getTotal_mates();
      String matesText;
      // Uses the same cleanup as the name: a total_mates of "NULL" shows as blank, while "12"
      // shows as "12".
      if (totalMates == null || totalMates.length() == 0 || "null".equalsIgnoreCase(totalMates)) {
         matesText = "";
      } else {
         matesText = totalMates;
      }

      matesCountView.setText((CharSequence)matesText);
      // The id "0" row is restyled after the generic fill, so its "+" overwrites the initial set
      // above. Padding becomes 0 on every side except 10 at the bottom.
      if ("0".equals(circle.getId())) {
         holder.matesCount.setVisibility(View.INVISIBLE);
         holder.sortName.setText((CharSequence)"+");
         holder.sortName.setPadding(0, 0, 0, 10);
         holder.sortName.setTextColor(ContextCompat.getColor(this.context, R.color.gray));
         holder.sortName.setBackground(ContextCompat.getDrawable(this.context, R.drawable.gray_bg_with_gray_border));
      }

      // The listener gets the normalized name rather than circle.getName(), so it never sees null
      // or "null".
      holder.mainLayout.setOnClickListener(new InnerCircleClickListener(this, circle, name));
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = AndroidExtensionsKt.inflate(parent, R.layout.item_inner_circles, parent, false);
      return new InnerCircleViewHolder(view);
   }

   public final class InnerCircleViewHolder extends RecyclerView.ViewHolder {
      public AppCompatTextView sortName;
      public AppCompatTextView circleName;
      public AppCompatTextView matesCount;
      public LinearLayoutCompat mainLayout;

      public InnerCircleViewHolder(View view) {
         super(view);
         View child = view.findViewById(R.id.tv_sort_name);
         this.sortName = (AppCompatTextView)child;
         child = view.findViewById(R.id.tv_circles_name);
         this.circleName = (AppCompatTextView)child;
         child = view.findViewById(R.id.tv_mates_count);
         this.matesCount = (AppCompatTextView)child;
         child = view.findViewById(R.id.ll_main);
         this.mainLayout = (LinearLayoutCompat)child;
      }
   }
}
