/*
 * Binds SettingsModel rows to item_privacy_settings and sends a row's new status to the server.
 * onBindViewHolder cleans the title and status, then fills the row either as a privacy label with
 * icon or as a switch, and attaches two listeners: a row click goes to PrivacyDialogClickListener
 * with the row's status, and a user press on the switch goes through PrivacySwitchListener to the
 * static updateStatus. updateStatus reads the row's type from items by position and posts it with
 * the new status.
 */
package app.mingle.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.taltarel.R;
import com.taltarel.models.CommonModel;
import com.taltarel.models.SettingsModel;
import com.taltarel.restapi.ApiInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import app.util.AndroidExtensionsKt;
import app.network.NetworkCallHandler;
import okhttp3.OkHttpClient;

import retrofit2.Call;

/**
 * Rows are shown in one of two modes. When activityType is "is_privacy", each row shows a label
 * and icon for a three-way status. In any other mode, each row shows an on/off switch.
 */
public final class PrivacySettingsAdapter extends RecyclerView.Adapter<PrivacySettingsAdapter.SettingsViewHolder> {

    /**
     * Used to look up strings and passed to buildRetrofit, newRetrofitBuilder and
     * NetworkCallHandler.
     */
    public final Context context;
    /**
     * Only the exact string "is_privacy" picks privacy mode, both when binding and when choosing
     * the endpoint.
     */
    public final String activityType;
    public final CoordinatorLayout coordinatorLayout;
    /**
     * The caller's list itself, not a copy; updateStatus reads a row's type from it by position,
     * so a position handed out at bind time points at a different row if the list changes without
     * a rebind.
     */
    public final ArrayList<SettingsModel> items;

    public PrivacySettingsAdapter(Context context,
                            String activityType,
                            CoordinatorLayout coordinatorLayout,
                            ArrayList<SettingsModel> arrayList) {

        super();

        this.context = context;
        this.activityType = activityType;
        this.coordinatorLayout = coordinatorLayout;
        this.items = arrayList;
    }

    @Override
    public int getItemCount() {
        // Read from items on each call, so it follows the caller's list as it stands now.
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(SettingsViewHolder holder, int position) {
        SettingsModel item = this.items.get(position);

        String title = item.getTitle();
        // A null, empty or "null" title (in any case) is shown as an empty string.
        holder.titleView.setText(title == null || title.length() == 0 || title.equalsIgnoreCase("null") ? "" : title);

        String itemStatus = item.getStatus();
        // A null, empty or "null" status stays "". That matches none of "0", "1" or "2", so a
        // privacy row hides its label and icon, and a switch row shows as off.
        String status = "";
        if (itemStatus != null && itemStatus.length() > 0 && !itemStatus.equalsIgnoreCase("null")) {
            status = itemStatus;
        }

        // Objects.equals also takes a null activityType, which then gets the switch mode like any
        // value other than "is_privacy".
        if (Objects.equals(this.activityType, "is_privacy")) {
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.privacySwitch.setVisibility(View.GONE);
            // The privacy status codes are "0" for only me, "1" for public and "2" for mates. Any
            // other value hides both the label and the icon.
            switch (status) {
                case "0":
                    holder.statusView.setText(this.context.getString(R.string.only_me));
                    holder.statusIcon.setImageResource(R.drawable.ic_only_me);
                    break;
                case "1":
                    holder.statusView.setText(this.context.getString(R.string.public_));
                    holder.statusIcon.setImageResource(R.drawable.ic_public);
                    break;
                case "2":
                    holder.statusView.setText(this.context.getString(R.string.mates));
                    holder.statusIcon.setImageResource(R.drawable.ic_mates);
                    break;
                default:
                    holder.statusView.setVisibility(View.GONE);
                    holder.statusIcon.setVisibility(View.GONE);
                    break;
            }
        } else {
            holder.statusView.setVisibility(View.GONE);
            holder.statusIcon.setVisibility(View.GONE);
            holder.privacySwitch.setVisibility(View.VISIBLE);

            // Only "1" turns the switch on. Every other value, including "", leaves it off. The last
            // bind's listener is taken off first, so setting the state sends no update.
            holder.privacySwitch.setOnCheckedChangeListener(null);
            holder.privacySwitch.setChecked(Objects.equals(status, "1"));
        }

        // Both listeners are replaced on every bind, so they carry the status and position of the
        // row now shown.
        holder.itemView.setOnClickListener(new PrivacyDialogClickListener(this, status, position));

        // This listener is set after setChecked above, so setting the initial state is never
        // reported to it.
        holder.privacySwitch.setOnCheckedChangeListener(new PrivacySwitchListener(this, position));

    }

    @Override
    public SettingsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // SettingsViewHolder looks up its four views once, so item_privacy_settings must hold
        // tv_title, tv_status, img_status and switch_on_off, or findViewById returns null and
        // binding throws.
        View view = AndroidExtensionsKt.inflate(parent, R.layout.item_privacy_settings, parent, false);

        return new SettingsViewHolder(view);
    }

    /**
     * The id is the position, so it names a place in the list rather than a SettingsModel and
     * changes when rows move.
     */
    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    /**
     * Every position is its own view type, so a holder is only ever reused for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    // Sends the new status of the item to the privacy or notification endpoint.
    public static final void updateStatus(PrivacySettingsAdapter adapter, String status, int position) {
        // Nothing is sent while the list is empty. Otherwise, position must be a valid index into
        // items.
        if (!adapter.items.isEmpty()) {

            // A new map per request with exactly two keys; HashMap accepts a null type from
            // getType, and it is passed on as it is.
            HashMap<String, String> params = new HashMap<>();
            String tempType = adapter.items.get(position).getType();
            // The request carries the row's type and the new status. The local item is not changed
            // here; SnackbarResponseCallback applies the change only after the server answers.
            params.put("type", tempType);
            // PrivacySwitchListener passes "1" for on and "0" for off.
            params.put("status", status);


            // Assigned once on either branch below, which build the same client and differ only in
            // the endpoint method.
            final Call<CommonModel> commonModelCall;

            // Privacy rows go to managePrivacy and all other rows go to manageNotification. Each
            // call builds a new client with 60-second connect, read and write timeouts.
            if (Objects.equals(adapter.activityType, "is_privacy"))
                commonModelCall = AndroidExtensionsKt.createService(AndroidExtensionsKt.buildRetrofit(adapter.context, (new OkHttpClient.Builder()).connectTimeout(60L, TimeUnit.SECONDS).readTimeout(60L, TimeUnit.SECONDS).writeTimeout(60L, TimeUnit.SECONDS), AndroidExtensionsKt.newRetrofitBuilder(adapter.context), AndroidExtensionsKt.apiBaseUrl()), ApiInterface.class).managePrivacy(params);
            else
                commonModelCall = AndroidExtensionsKt.createService(AndroidExtensionsKt.buildRetrofit(adapter.context, (new OkHttpClient.Builder()).connectTimeout(60L, TimeUnit.SECONDS).readTimeout(60L, TimeUnit.SECONDS).writeTimeout(60L, TimeUnit.SECONDS), AndroidExtensionsKt.newRetrofitBuilder(adapter.context), AndroidExtensionsKt.apiBaseUrl()), ApiInterface.class).manageNotification(params);

            // The handler shows the loading text while the call runs.
            new NetworkCallHandler(adapter.context, commonModelCall, true, adapter.context.getString(R.string.loading), new SnackbarResponseCallback(adapter, position, status));

        }
    }

    /**
     * Looks up the four views of item_privacy_settings once per holder.
     */
    public final class SettingsViewHolder extends RecyclerView.ViewHolder {

        /**
         * onBindViewHolder sets the visibility of statusView, statusIcon and privacySwitch on
         * every bind, so a reused holder never keeps the other mode's views showing.
         */
        public AppCompatTextView titleView;
        public AppCompatTextView statusView;
        public AppCompatImageView statusIcon;
        public SwitchCompat privacySwitch;

        /**
         * Because each position is its own view type, every position shown gets a holder built
         * here.
         */
        public SettingsViewHolder(View view) {
            super(view);

            // The casts throw ClassCastException if these ids hold views of other types.
            this.titleView = (AppCompatTextView) view.findViewById(R.id.tv_title);
            this.statusView = (AppCompatTextView) view.findViewById(R.id.tv_status);
            this.statusIcon = (AppCompatImageView) view.findViewById(R.id.img_status);
            this.privacySwitch = (SwitchCompat) view.findViewById(R.id.switch_on_off);
        }
    }
}
