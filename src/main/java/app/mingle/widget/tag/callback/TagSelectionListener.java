/*
 * Callbacks for a tag's tap, long press or deletion, each given the tag's position.
 */
package app.mingle.widget.tag.callback;

/**
 * Taps on the tags of a TagContainerLayout.
 */
public interface TagSelectionListener {

    void onTagClick(int position, String text);

    void onTagLongPress(int position, String text);

    void onTagDeleted(int position);
}
