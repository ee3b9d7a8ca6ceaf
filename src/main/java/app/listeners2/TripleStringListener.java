package app.listeners2;

/**
 * Callback delivering three strings at once, plus a separate notice.
 */
public interface TripleStringListener {
    void onDataReceived(String str1, String str2, String str3);

    void onNotice(String notice);
}
