package app.listeners2;

/**
 * Callback receiving a link, either as new or as an update.
 */
public interface LinkUpdateListener {
    void onLink(String link);

    void onUpdate(String link);
}
