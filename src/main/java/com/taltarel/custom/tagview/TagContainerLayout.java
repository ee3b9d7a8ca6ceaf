/*
 * Lays out a set of tappable tag chips that wrap onto new rows. refreshTags() turns the public
 * tags and tagColors lists into TextViews with rounded GradientDrawable backgrounds, and sends
 * their clicks to one TagSelectionListener. onMeasure and onLayout both go through placeChildren,
 * which flows the children into rows and records the widest row in usedWidth. onMeasure reads
 * usedWidth right after that call, so the two steps must stay together. Editing tags or tagColors
 * changes nothing on screen until refreshTags() runs again.
 */
package com.taltarel.custom.tagview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.mingle.widget.tag.callback.TagSelectionListener;

/**
 * Shows tags as rounded TextViews, wrapped onto as many rows as needed. Set tags (and optionally
 * tagColors, one {background, border, text, selected background} array per tag), then call
 * refreshTags().
 */
public class TagContainerLayout extends ViewGroup {
    public List<String> tags = new ArrayList<>();
    /**
     * Matched to tags by index: a tag whose index is past the end keeps the default text color and
     * an uncoloured background. Each array needs at least three entries, because indexes 0 to 2
     * are read.
     */
    public List<int[]> tagColors = new ArrayList<>();
    /**
     * Rebuilt by every refreshTags() call, in the same order as tags and as the child views.
     */
    public final List<TextView> tagViews = new ArrayList<>();
    private TagSelectionListener listener;
    /**
     * 8 dp in pixels: the gap between tags in a row and between rows, and also the unit for tag
     * padding.
     */
    private final int spacing;
    /**
     * Written by placeChildren as a side result, so it only holds a useful value right after that
     * call.
     */
    private int usedWidth;

    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // At density 2.0 this gives 16 px.
        spacing = (int) (8 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnTagClickListener(TagSelectionListener listener) {
        this.listener = listener;
    }

    /** Rebuilds the tag views from tags and tagColors. */
    public void refreshTags() {
        // Views and the list are cleared first, so repeated calls replace the chips instead of
        // adding to them.
        removeAllViews();
        tagViews.clear();
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < tags.size(); i++) {
            // Copied for each pass so that every listener reports its own index and text, not the
            // loop's final values.
            final int position = i;
            final String text = tags.get(i);
            TextView tagView = new TextView(getContext());
            tagView.setText(text);
            // Horizontal padding is 1.5 spacing and vertical padding is half a spacing; with
            // spacing 16 px that is 24 px and 8 px.
            tagView.setPadding(spacing * 3 / 2, spacing / 2, spacing * 3 / 2, spacing / 2);
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(15 * density);
            if (i < tagColors.size()) {
                int[] colors = tagColors.get(i);
                background.setColor(colors[0]);
                // The stroke is 1 dp wide, cut down to whole pixels.
                background.setStroke((int) density, colors[1]);
                tagView.setTextColor(colors[2]);
            }
            tagView.setBackground(background);
            // The listener field is read at click time, so a listener set after refreshTags()
            // still gets clicks.
            tagView.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onTagClick(position, text);
                }
            });
            tagView.setOnLongClickListener(view -> {
                if (listener != null) {
                    listener.onTagLongPress(position, text);
                }
                // Returns true, consuming the long press, only when a listener exists; otherwise
                // the event is left unhandled.
                return listener != null;
            });
            tagViews.add(tagView);
            addView(tagView);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured with an unbounded height, so each tag keeps its natural height
        // whatever height spec the container gets.
        measureChildren(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        boolean unlimited = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        // With an UNSPECIFIED width the wrap test compares against Integer.MAX_VALUE, so all tags
        // stay on one row.
        int height = placeChildren(unlimited ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec), false);
        // resolveSize applies the parent's spec to the wanted size: AT_MOST clamps it and EXACTLY
        // overrides it.
        setMeasuredDimension(resolveSize(usedWidth, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        placeChildren(right - left, true);
    }

    /**
     * Flows the children left to right, starting a new row when one does not fit. Returns the
     * height used and keeps the widest row in usedWidth.
     */
    private int placeChildren(int maxWidth, boolean layout) {
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            // The x > paddingLeft guard means a tag wider than the row is placed alone at the
            // start of a row, instead of leaving an empty row above it.
            if (x > getPaddingLeft() && x + width > maxWidth - getPaddingRight()) {
                x = getPaddingLeft();
                // Example with maxWidth 300, no padding and spacing 16: tags 120 px wide sit at x
                // 0 and 136, leaving x at 272. A third tag 50 px wide needs 322 > 300, so it moves
                // to a new row at y = rowHeight + 16.
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            if (layout) {
                child.layout(x, y, x + width, y + child.getMeasuredHeight());
            }
            // Counts the right padding but not the trailing spacing after a row's last tag.
            usedWidth = Math.max(usedWidth, x + width + getPaddingRight());
            x += width + spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // With no children this is just the top plus the bottom padding.
        return y + rowHeight + getPaddingBottom();
    }
}
