/*
 * Binds chat messages from a shared list into RecyclerView rows. Each row is styled as outgoing or
 * incoming by comparing its sender id with the stored "user_id" preference. It then shows text, a
 * loaded photo or a fixed map image, depending on the message type. The list is held by reference:
 * DeleteFileSuccessListener removes entries from it and notifies this adapter directly. Bind
 * passes the type, the decrypted content and the bind-time position into click listeners, so rows
 * after a removal must be rebound for those positions to stay current.
 */
package app.mingle.list;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.taltarel.R;
import com.taltarel.models.ChatModel;

import java.util.ArrayList;
import java.util.Objects;

import app.util.AndroidExtensionsKt;
import app.util.AppUtilsKt;
import kotlin.jvm.internal.Ref;

public final class ChatMessageAdapter extends RecyclerView.Adapter<ChatMessageAdapter.ChatViewHolder> {
    public final Context context;
    /**
     * Shared with the listeners by reference. Any change made through it must be followed by a
     * notify call on this adapter, or the shown rows fall out of step with the data.
     */
    public final ArrayList<ChatModel.Result> arrayList;

    public ChatMessageAdapter(Context context, ArrayList<ChatModel.Result> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public void onBindViewHolder(ChatViewHolder holder, int position) {
        ChatModel.Result result = arrayList.get(position);
        String type = AppUtilsKt.valueOrEmpty(result.getType());
        // The decrypted content has a different use per type. It is the displayed text for text
        // messages and the image source passed to loadImage for photos. Location messages ignore
        // it and show the fixed map drawable.
        String messageText = AppUtilsKt.decrypt(AppUtilsKt.valueOrEmpty(result.getContent()));
        String fromId = AppUtilsKt.valueOrEmpty(result.getFrom_id());
        String timeStamp = AppUtilsKt.valueOrEmpty(result.getTimestamp());

        // Both branches set the background, all three text colours and the gravity, so a holder
        // bound again keeps no styling from its previous message.
        if (Objects.equals(AppUtilsKt.getPreferenceString(context, "user_id"), fromId)) {
            holder.chatLayout.setBackgroundResource(R.drawable.bg_chat_right);
            holder.messageText.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.dateText.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.timeText.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.mainLayout.setGravity(Gravity.END);
        } else {
            holder.chatLayout.setBackgroundResource(R.drawable.bg_chat_left);
            holder.messageText.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.dateText.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.timeText.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.mainLayout.setGravity(Gravity.START);
        }

        // Types are matched ignoring case, so "Photo" and "PHOTO" both take the photo branch. Any
        // other type hides both the text and the image, leaving only the date and time.
        if ("text".equalsIgnoreCase(type)) {
            holder.messageText.setVisibility(View.VISIBLE);
            holder.imageView.setVisibility(View.GONE);
            holder.messageText.setText(messageText);
        } else if ("photo".equalsIgnoreCase(type)) {
            holder.messageText.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);
            AppUtilsKt.loadImage(context, messageText, holder.imageView, R.drawable.ic_default_mingle);
        } else if ("location".equalsIgnoreCase(type)) {
            holder.messageText.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);
            holder.imageView.setImageResource(R.drawable.img_map);
        } else {
            holder.messageText.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.GONE);
        }

        // When the timestamp is empty, the date and time views are left untouched and keep
        // whatever text they had before.
        if (AppUtilsKt.isNotNullOrEmpty(timeStamp)) {
            holder.dateText.setText(AppUtilsKt.formatTimestamp(timeStamp, "dd/MM/yy"));
            holder.timeText.setText(AppUtilsKt.formatTimestamp(timeStamp, "hh:mm a"));
        }

        // The listener captures the type and decrypted content as they are at this bind.
        holder.imageView.setOnClickListener(new ItemClickListener(this, type, messageText));

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setTitle(R.string.choose_option);
        // Shared holder for the option labels, filled in when the message is clicked
        Ref.ObjectRef<String[]> items = new Ref.ObjectRef<>();
        // The position is captured at bind time. It stays right only if rows after a removal are
        // rebound, which DeleteFileSuccessListener does with a range change.
        holder.mainLayout.setOnClickListener(
                new OptionsClickListener(this, items, fromId, alertBuilder, messageText, position));
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
        View view = AndroidExtensionsKt.inflate(group, R.layout.item_chat, group, false);
        return new ChatViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returning the position makes every row its own view type. RecyclerView then reuses a holder
     * only for the same position, and onCreateViewHolder inflates a fresh row for each new
     * position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public final class ChatViewHolder extends RecyclerView.ViewHolder {
        public AppCompatImageView imageView;
        public AppCompatTextView messageText;
        public LinearLayoutCompat chatLayout;
        public LinearLayoutCompat mainLayout;
        public AppCompatTextView dateText;
        public AppCompatTextView timeText;

        public ChatViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.img_chat);
            messageText = view.findViewById(R.id.tv_message);
            chatLayout = view.findViewById(R.id.ll_chat);
            mainLayout = view.findViewById(R.id.ll_main);
            dateText = view.findViewById(R.id.tv_date);
            timeText = view.findViewById(R.id.tv_time);
        }
    }
}
