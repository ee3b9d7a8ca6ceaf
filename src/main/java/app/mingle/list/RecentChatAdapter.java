/*
 * Shows a member list, and in "is_recent_chat" mode also the last message with its date and time.
 * onBindViewHolder always sets name, picture and badge. In chat mode it also picks the message
 * text by type, formats the timestamp twice and colours the text by read state. Every row gets a
 * ChatOpenClickListener holding the adapter and position.
 */
package app.mingle.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtilsKt;
import com.taltarel.R;
import com.taltarel.models.MatesModel;

import java.util.ArrayList;
import java.util.Objects;

import static app.util.AppUtilsKt.decrypt;
import static app.util.AppUtilsKt.formatTimestamp;
import static app.util.AppUtilsKt.getPreferenceString;
import static app.util.AppUtilsKt.valueOrEmpty;

public final class RecentChatAdapter extends RecyclerView.Adapter {
    /**
     * Backing list shared with the caller; binding only reads it.
     */
    public final ArrayList<MatesModel.Result> items;
    public final Context context;
    /**
     * Selects the layout mode; only the exact value "is_recent_chat" shows the message, date and
     * time views.
     */
    public final String activityType;


    public RecentChatAdapter(Context context, String activityType, ArrayList<MatesModel.Result> arrayList)  {
        this.context = context;
        this.activityType = activityType;
        this.items = arrayList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView can attach the row.
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recent_chat, parent, false);
        return new RecentChatHolder(v);
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position) {

        RecentChatHolder viewHolder = (RecentChatHolder) holder;
        final MatesModel.Result matesList = items.get(position);


        viewHolder.nameView.setText(valueOrEmpty(matesList.getFirst_name() )+" "+ valueOrEmpty(matesList.getLast_name()));
        AppUtilsKt.loadImage(context, valueOrEmpty(matesList.getProfile_picture()), viewHolder.profileImage , R.drawable.ic_default_user);



        // Only the exact string "1" shows the icon (rows built from chats carry no flag), and this
        // branch never hides it again.
        if ("1".equals(matesList.getVerified())){
            viewHolder.verifiedIcon.setVisibility(View.VISIBLE);
        }


        // Objects.equals lets a null activityType simply fail the check. In any other mode the
        // three chat views keep whatever visibility the layout gives them.
        if (Objects.equals(activityType, "is_recent_chat")){


            // Made visible on each bind because a non-text message type hides the message view
            // below.
            viewHolder.messageView.setVisibility(View.VISIBLE);
            viewHolder.dateView.setVisibility(View.VISIBLE);
            viewHolder.timeView.setVisibility(View.VISIBLE);



            String content = valueOrEmpty(matesList.getContent());
            String mFromID = valueOrEmpty(matesList.getFrom_id());
            String mIsRead = valueOrEmpty(matesList.is_read());
            String mTimestamp = valueOrEmpty(matesList.getTimestamp() );
            String msgType =  valueOrEmpty(matesList.getType() );
            // The signed-in user's id, read from preferences to tell incoming messages from own
            // ones.
            String curen_user_id = getPreferenceString(context, "user_id");


            // Photo and location messages show a fixed symbol and a localized label, text messages
            // show the decrypted content, and any other type hides the message line.
            if ("photo".equalsIgnoreCase(msgType)) {

                viewHolder.messageView.setText("\uD83D\uDCF7 "+ context.getString(R.string.photo));

            }else if ("location".equalsIgnoreCase(msgType)) {

                viewHolder.messageView.setText("\uD83D\uDCCD "+context.getString(R.string.location));

            }else if ("text".equalsIgnoreCase(msgType)) {

                // Only text messages go through decrypt; the content of other types is never
                // shown.
                viewHolder.messageView.setText(decrypt(content));

            }else viewHolder.messageView.setVisibility(View.GONE);




            // The same timestamp is formatted twice: day/month/two-digit year here and a 12-hour
            // time with AM/PM marker below.
            viewHolder.dateView.setText(formatTimestamp(mTimestamp, "dd/MM/yy"));
            viewHolder.timeView.setText(formatTimestamp(mTimestamp, "hh:mm a"));




            // Unread colour only when is_read is "false" (any case) and the sender is someone
            // else; own messages are always dark gray. Both branches set a colour, so the row
            // never keeps an earlier one.
            if ("false".equalsIgnoreCase(mIsRead) && (! Objects.equals(curen_user_id, mFromID))) {
                viewHolder.messageView.setTextColor(ContextCompat.getColor(context, R.color.un_read));

            } else {
                viewHolder.messageView.setTextColor(ContextCompat.getColor(context, R.color.dark_gray));
            }






        }






        /* ===============================================================================================================
         ====================================================           =================================================
         ==================================================== Listener =================================================
         ====================================================           =================================================
         ================================================================================================================ */


        // ------------------------------------      Item click listener       ------------------------------------
        viewHolder.itemLayout.setOnClickListener(new ChatOpenClickListener(this, position ));


    }


    /**
     * Row count follows the shared list.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * The position is returned as the id.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A separate type per position ties each row view to that position; inflation ignores it.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }



    /* ============================================================================
     ================================                 ============================
     ================================     View Holder     ============================
     ================================                 ============================
     ============================================================================ */



    public final class RecentChatHolder extends RecyclerView.ViewHolder {

        /**
         * Full name of the member.
         */
        public AppCompatTextView nameView;
        public AppCompatImageView verifiedIcon;
        /**
         * Last message line, hidden for message types it cannot show.
         */
        public AppCompatTextView messageView;
        public AppCompatImageView profileImage;
        public AppCompatTextView dateView;
        public AppCompatTextView timeView;
        /**
         * Root row layout that receives the click listener.
         */
        public LinearLayoutCompat itemLayout;



        /**
         * Finds all seven views once per holder.
         */
        public RecentChatHolder(View view) {
            super(view);

            nameView  = view.findViewById(R.id.tv_name);
            verifiedIcon  = view.findViewById(R.id.img_verified);
            messageView  = view.findViewById(R.id.tv_message);
            profileImage  = view.findViewById(R.id.img_profile);
            dateView  = view.findViewById(R.id.tv_date);
            timeView  = view.findViewById(R.id.tv_time);
            itemLayout  = view.findViewById(R.id.ll_main);


        }
    }


}
