/*
 * Turns a tap on a feedback keyword tag into the chosen type. It stores the id of the tapped entry
 * of SessionStore.feedbackTypeResults in the shared ObjectRef, then rebuilds the tag texts and
 * colours so that the tapped keyword is highlighted. Both lists are then handed to the tag layout.
 * Deleting or long-pressing a tag does nothing, and an empty results list makes a tap do nothing.
 */
package app.mingle.list;

import com.taltarel.custom.tagview.TagContainerLayout;
import com.taltarel.models.FeedbackTypeModel;

import java.util.ArrayList;
import java.util.Objects;

import app.util.SessionStore;
import app.mingle.widget.tag.callback.TagSelectionListener;
import kotlin.jvm.internal.Ref.ObjectRef;

public final class KeywordTagListener implements TagSelectionListener {

  public final ObjectRef selectedId;
  public final ArrayList keywords;
  public final ArrayList selectedTags;
  public final int[] matchedColor;
  public final int[] defaultColor;
  public final TagContainerLayout tagLayout;

  public KeywordTagListener(ObjectRef selectedId, ArrayList keywords, ArrayList selectedTags, int[] selectedColor, int[] normalColor, TagContainerLayout tagLayout) {
    this.selectedId = selectedId;
    this.keywords = keywords;
    this.selectedTags = selectedTags;
    this.matchedColor = selectedColor;
    this.defaultColor = normalColor;
    this.tagLayout = tagLayout;
  }

  @Override
  public void onTagClick(int i, String text) {
    ArrayList<FeedbackTypeModel.Result> feedbackTypeResults = SessionStore.feedbackTypeResults;
    if (!feedbackTypeResults.isEmpty()) {
      ObjectRef objectRef = this.selectedId;
      // The tag index i picks the result, and a null id throws NullPointerException here before
      // any tag is redrawn.
      String id = feedbackTypeResults.get(i).getId();
      Objects.requireNonNull(id);
      objectRef.element = id;
      this.keywords.clear();
      this.selectedTags.clear();
      for (FeedbackTypeModel.Result result : feedbackTypeResults) {
        String keyword = result.getKeyword();
        if (keyword == null || keyword.length() == 0 || "null".equalsIgnoreCase(keyword)) {
          keyword = "";
        }

        // Blank and "null" keywords are skipped, so they add neither a tag nor a colour, and the
        // two lists grow in step.
        if (keyword.length() > 0 && !"null".equalsIgnoreCase(keyword)) {
          this.keywords.add(keyword);
          // For example, keywords Spam and Rude with Rude tapped give the colours default then
          // matched, and every tag equal to the tapped text is highlighted.
          if (Objects.equals(text, keyword)) {
            this.selectedTags.add(this.matchedColor);
          } else {
            this.selectedTags.add(this.defaultColor);
          }
        }
      }
      TagContainerLayout tagContainerLayout = this.tagLayout;
      ArrayList keywordsArrayList = this.keywords;
      ArrayList tagColorsArrayList = this.selectedTags;
      tagContainerLayout.tags = keywordsArrayList;
      // Both lists are set on the layout before refreshTags is called.
      tagContainerLayout.tagColors = tagColorsArrayList;
      tagContainerLayout.refreshTags();
    }
  }

  @Override
  public void onTagDeleted(int i) {
  }

  @Override
  public void onTagLongPress(int i, String text) {
  }

}
