package app.listeners2;

/**
 * Callback reporting a string with a count, and a bare status code.
 */
public interface CountStatusListener {
    void onCount(String str, int count);

    void onStatusCode(int code);
}
