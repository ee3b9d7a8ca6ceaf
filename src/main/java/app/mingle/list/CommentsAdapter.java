/*
 * Shows a list of CommentsModel.Result rows in one of two shapes picked by btnType: comments and
 * announcements, which take author data from a nested user and show time and text, or user
 * entries, which read name and picture straight from the result and hide time and text. Each bind
 * fills the name, verified badge and profile picture, then wires a ProfileOpenListener on the
 * picture and a CommentOptionsListener on the row. Both listeners get the author id through a
 * shared Ref.ObjectRef, and CommentDeleteListener later reads items, context and btnType from this
 * adapter.
 */
package app.mingle.list;

import static app.util.AppUtilsKt.timeAgo;
import static app.util.AppUtilsKt.valueOrEmpty;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AndroidExtensionsKt;
import kotlin.jvm.internal.Ref;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.taltarel.R;
import com.taltarel.models.CommentsModel;

import java.util.ArrayList;
import java.util.Objects;

/**
 * This adapter class is used for showing comments, announcements or user entries
 *
 */
public final class CommentsAdapter extends RecyclerView.Adapter {

    public final Context context;
    /**
     * Backing list read by position here and by the row listeners; the constructor keeps the
     * caller's list itself, so changes the caller makes show after the next notify.
     */
    public final ArrayList<CommentsModel.Result> items;
    public final String mingleId;
    public final String mingleUserId;
    /**
     * Picks the row shape: "is_comments" and "is_announcements" give nested-user rows, any other
     * value gives user-entry rows.
     */
    public final String btnType;

    public CommentsAdapter(Context context, ArrayList<CommentsModel.Result> arrayList,
                           String mingle_id, String mingle_user_id, String btnType) {
        this.context = context;
        items = arrayList;
        mingleId = mingle_id;
        mingleUserId = mingle_user_id;
        this.btnType = btnType;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Giving every position its own view type means RecyclerView only recycles a holder for the
     * same position, so visibility set during one row's bind never leaks into another row.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = AndroidExtensionsKt.inflate(parent,
                R.layout.item_comments, parent, false);
        return new CommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CommentViewHolder mHolder = (CommentViewHolder) holder;
        final CommentsModel.Result result = items.get(position);
        // Held in a Ref so the listeners built below see the id set by whichever branch runs; it
        // stays "" when a comment has no user.
        final Ref.ObjectRef<String> userIdRef = new Ref.ObjectRef<>();
        userIdRef.element = "";
        String firstName = "";
        String lastName = "";
        String verified = "";
        String profilePicture = "";

        if ("is_comments".equals(btnType) || "is_announcements".equals(btnType)) {
            // A null created_at throws NullPointerException even when the row has no user.
            String taggedTime = valueOrEmpty(Objects.requireNonNull(result.getCreated_at()));
            String taggedText = valueOrEmpty(result.getText());
            // Comments and announcements carry their author in a nested user
            if (result.getUser() != null) {
                userIdRef.element = valueOrEmpty(result.getUser().getId());
                firstName = valueOrEmpty(result.getUser().getFirst_name());
                lastName = valueOrEmpty(result.getUser().getLast_name());
                verified = valueOrEmpty(result.getUser().getVerified());
                profilePicture = valueOrEmpty(result.getUser().getProfile_picture());
                // Time and text are only filled when a user is present, so a comment without one
                // shows neither.
                mHolder.timeText.setText(timeAgo(taggedTime, "yyyy-MM-dd HH:mm:ss"));
                mHolder.descriptionText.setText(taggedText);
            }
        } else {
            userIdRef.element = valueOrEmpty(result.getId());
            firstName = valueOrEmpty(result.getFirst_name());
            lastName = valueOrEmpty(result.getLast_name());
            verified = valueOrEmpty(result.getVerified());
            profilePicture = valueOrEmpty(result.getProfile_picture());
            mHolder.timeText.setVisibility(View.GONE);
            mHolder.descriptionText.setVisibility(View.GONE);
        }


        // Example: first name "Ann" and an empty last name give "Ann " with a trailing space.
        mHolder.nameText.setText(firstName + " " + lastName);
        // Only the exact string "1" shows the badge; nothing hides it otherwise, so its default
        // visibility comes from the layout.
        if ("1".equals(verified))
            mHolder.verifiedImage.setVisibility(View.VISIBLE);

        if (context != null && mHolder.profileImage != null) {
            // Center-cropped, cached on disk for both source and result, requested at high
            // priority, with the default user icon shown while loading and on error.
            RequestOptions requestOptions = new RequestOptions().centerCrop()
                    .placeholder(R.drawable.ic_default_user).error(R.drawable.ic_default_user)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH);
            Glide.with(context).load(profilePicture).apply(requestOptions).into(mHolder.profileImage);
        }

        mHolder.profileImage.setOnClickListener(new ProfileOpenListener(this, userIdRef));

        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(R.string.choose_option);
        // Left empty here and passed to CommentOptionsListener together with the dialog builder,
        // the holder and the position.
        final Ref.ObjectRef<CharSequence[]> optionsRef = new Ref.ObjectRef<>();

        mHolder.mainLayout.setOnClickListener(
                new CommentOptionsListener(this, optionsRef, userIdRef, builder, mHolder, position));
    }

    /**
     * CommentViewHolder is inner class used for binding all find id in onBindViewHolder function
     *
     */
    public final class CommentViewHolder extends RecyclerView.ViewHolder {

        public AppCompatImageView profileImage;
        public AppCompatTextView nameText;
        public AppCompatImageView verifiedImage;
        public AppCompatTextView timeText;
        public AppCompatTextView descriptionText;
        public LinearLayoutCompat mainLayout;

        public CommentViewHolder(View view) {
            super(view);
            profileImage = view.findViewById(R.id.img_profile);
            nameText = view.findViewById(R.id.tv_name);
            verifiedImage = view.findViewById(R.id.img_verified);
            timeText = view.findViewById(R.id.tv_time);
            descriptionText = view.findViewById(R.id.tv_description);
            mainLayout = view.findViewById(R.id.ll_main);
        }
    }
}
