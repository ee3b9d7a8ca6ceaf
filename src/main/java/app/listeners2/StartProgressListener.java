/*
 * Callback for the start of a long operation, followed by progress updates as a percent.
 */
package app.listeners2;

public interface StartProgressListener {
    void onStartProgress();

    void onProgress(int percent);
}
