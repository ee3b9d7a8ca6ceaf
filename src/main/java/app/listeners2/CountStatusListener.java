package app.listeners2;

/**
 * Callback reporting a button type with a row position, and a bare row position.
 */
public interface CountStatusListener {
    void onCount(String btnType, int position);

    void onStatusCode(int position);
}
