package app.listeners2;

/**
 * Callback with a two-string success plus single-string failure and message.
 */
public interface StringResultListener {
    void onSuccess(String str1, String str2);

    void onFailure(String failure);

    void onMessage(String message);
}
