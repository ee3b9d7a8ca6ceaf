package app.listeners2;

/**
 * Callback delivering a circle id, an inner circle id and a name at once, plus a circle id alone.
 */
public interface TripleStringListener {
    void onDataReceived(String circleId, String innerCircleId, String name);

    void onNotice(String circleId);
}
