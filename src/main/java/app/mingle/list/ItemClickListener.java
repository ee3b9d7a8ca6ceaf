/*
 * Opens a full-screen view for a tapped chat item. A photo value is passed to
 * PreviewImageActivity. A location value is split into latitude and longitude and passed as
 * doubles to SelectLocationActivity. Both launches tag the intent with type "is_chat" and start it
 * from the adapter's context. Any other action type, or a value that is empty or the literal text
 * "null", does nothing.
 */
package app.mingle.list;

import android.content.Intent;
import android.view.View;

import com.taltarel.activities.PreviewImageActivity;
import com.taltarel.mingle.SelectLocationActivity;

import java.util.Arrays;
import java.util.List;

public final class ItemClickListener implements View.OnClickListener {

    public final ChatMessageAdapter screen;
    public final String actionType;
    public final String actionValue;

    public ItemClickListener(ChatMessageAdapter screen, String type, String value) {

        super();
        this.screen = screen;
        this.actionType = type;
        this.actionValue = value;
    }

    @Override
    public final void onClick(View v) {
        switch (actionType) {
            case "photo":

                if (this.actionValue != null && this.actionValue.length() > 0 && !this.actionValue.equalsIgnoreCase("null")) {

                    Intent intent = new Intent(screen.context, PreviewImageActivity.class);
                    intent.putExtra("image", this.actionValue);
                    intent.putExtra("type", "is_chat");
                    screen.context.startActivity(intent);
                }
                break;
            case "location":
                if (this.actionValue != null && this.actionValue.length() > 0 && !this.actionValue.equalsIgnoreCase("null")) {
                    // The value is stored as "latitude:longitude".
                    List latLongArray = Arrays.asList(this.actionValue.split(":", -1));
                    String lat = (String) latLongArray.get(0);
                    String lng = (String) latLongArray.get(1);

                    if (lat != null && lat.length() > 0 && !lat.equalsIgnoreCase("null") &&
                            lng != null && lng.length() > 0 && !lng.equalsIgnoreCase("null")) {

                        Intent intent = new Intent(screen.context, SelectLocationActivity.class);
                        intent.putExtra("type", "is_chat");
                        // Example: "32.08:34.78" becomes latitude 32.08 and longitude 34.78, both
                        // sent as double extras.
                        intent.putExtra("latitude", Double.parseDouble(lat));
                        intent.putExtra("longitude", Double.parseDouble(lng));
                        screen.context.startActivity(intent);
                    }
                }
                break;
        }
    }
}
