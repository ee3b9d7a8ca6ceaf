package app.util;

import com.taltarel.models.FeedbackTypeModel;

import java.util.ArrayList;

/**
 * Singleton holding shared static state
 */

public final class SessionStore {

    /**
     * Static fields are process-wide, so every caller shares the login flag, the open chat's user
     * id, the feedback types and the interest ids chosen for a search.
     */
    public static boolean loggedIn;

    public static String openChatUserId;

    public static final SessionStore instance;

    public static final ArrayList<FeedbackTypeModel.Result> feedbackTypeResults = new ArrayList<>();
    public static final ArrayList<String> selectedInterestIds = new ArrayList<>();

    public static final void setOpenChatUserId(String value) {
        openChatUserId = value;
    }

    static {
        instance = null;
        // The id starts as an empty string, not null.
        openChatUserId = "";
    }
}
