/*
 * Keeps one boolean per guide in the private "guide_view" preferences under "shown_" plus the id;
 * apply stores the value in memory at once and on disk later, so hasShown sees it right away.
 */
package app.mingle.widget.showcase;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers, per guide id, that a single-use guide was already shown.
 */
public class GuidePrefsManager {
    private final SharedPreferences preferences;
    private final String key;

    public GuidePrefsManager(Context context, String guideId) {
        this.preferences = context.getSharedPreferences("guide_view", Context.MODE_PRIVATE);
        this.key = "shown_" + guideId;
    }

    public boolean hasShown() {
        return preferences.getBoolean(key, false);
    }

    public void setShown() {
        preferences.edit().putBoolean(key, true).apply();
    }
}
