package app.listeners2;

/**
 * Callback receiving a mate id, either as newly linked or as an update.
 */
public interface LinkUpdateListener {
    void onLink(String id);

    void onUpdate(String id);
}
