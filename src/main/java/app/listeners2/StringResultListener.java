/*
 * Callback reporting a success with an action and a response string, a failure text, or a plain
 * message.
 */
package app.listeners2;

public interface StringResultListener {
    void onSuccess(String action, String response);

    void onFailure(String failure);

    void onMessage(String message);
}
