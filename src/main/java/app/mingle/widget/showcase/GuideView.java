/*
 * Builds its content in code: a vertical box with the text and a dismiss button sits over a mask
 * drawn in dispatchDraw. show adds the view to the window's decor view while still invisible, so
 * onLayout can place the box against the target before the delayed reveal and entry animation. The
 * guide leaves through the button, a touch on the target, or a finger lifted elsewhere when
 * dismissOnTouch is set; each calls dismiss.
 */
package app.mingle.widget.showcase;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.mingle.widget.showcase.shape.TargetShape;
import app.mingle.widget.showcase.target.ViewTarget;

/**
 * A one-time hint over the whole screen: the background is dimmed except for a circle around the
 * target, with a text and a dismiss button beside it. A single-use guide is shown once per
 * prefsManager id.
 */
public class GuideView extends FrameLayout {
    public ViewTarget target;
    public TargetShape shape;
    public StandardAnimationFactory animationFactory;
    public boolean useAlternateAnimation;
    public int shapePadding;
    public boolean singleUse;
    /**
     * Read only when singleUse is true; without it a single-use guide shows every time.
     */
    public GuidePrefsManager prefsManager;

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final LinearLayout box;
    private final TextView contentText;
    private final Button dismissButton;
    private boolean dismissOnTouch;
    private boolean targetTouchable;
    private long delay;

    public GuideView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // Ten density-independent pixels, added to the gap between the target and the box; at
        // density 2 this is 20 pixels.
        shapePadding = (int) (10 * density);
        maskPaint.setColor(Color.argb(221, 0, 0, 0));
        setWillNotDraw(false);
        box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        int margin = (int) (24 * density);
        box.setPadding(margin, margin, margin, margin);
        contentText = new TextView(context);
        contentText.setTextColor(Color.WHITE);
        contentText.setTextSize(16);
        dismissButton = new Button(context);
        dismissButton.setOnClickListener(view -> dismiss());
        box.addView(contentText);
        box.addView(dismissButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f));
        // The box spans the full width and wraps its height; onLayout sets its y and its
        // horizontal gravity.
        addView(box, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setTarget(ViewTarget target) {
        this.target = target;
    }

    public void setShape(TargetShape shape) {
        this.shape = shape;
    }

    public void setAnimationFactory(StandardAnimationFactory animationFactory) {
        this.animationFactory = animationFactory;
    }

    public static void setContentText(GuideView guideView, CharSequence text) {
        guideView.contentText.setText(text);
    }

    public static void setDismissText(GuideView guideView, CharSequence text) {
        guideView.dismissButton.setText(text);
    }

    public static void setDismissOnTouch(GuideView guideView, boolean dismissOnTouch) {
        guideView.dismissOnTouch = dismissOnTouch;
    }

    public static void setDelay(GuideView guideView, long delay) {
        guideView.delay = delay;
    }

    /** A touch on the target reaches the target and closes the guide. */
    public static void setTargetTouchable(GuideView guideView, boolean targetTouchable) {
        guideView.targetTouchable = targetTouchable;
    }

    /** Adds the guide over the activity, unless it is single use and was shown before. */
    public void show(Activity activity) {
        // The guide counts as shown as soon as show is called, before the delay runs out.
        if (singleUse && prefsManager != null) {
            if (prefsManager.hasShown()) {
                return;
            }
            prefsManager.setShown();
        }
        // Added invisible so it is measured and laid out, and the box placed, before anything is
        // seen.
        setVisibility(INVISIBLE);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        postDelayed(() -> {
            setVisibility(VISIBLE);
            if (animationFactory != null) {
                animationFactory.animateIn(this);
            }
        }, delay);
    }

    public void dismiss() {
        // Does nothing when the guide is not attached, so a second call has no effect.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (target == null) {
            return;
        }
        // The text goes below a target in the upper half of the screen, above one in the lower half.
        Rect bounds = target.getBounds(this);
        // A 100 by 60 target gives half its larger side, 50, plus a padding of 20, for a gap of
        // 70.
        int gap = (int) (Math.max(bounds.width(), bounds.height()) / 2f) + shapePadding;
        // On a 2000-high view with that gap of 70, a target centered at 400 puts the box top at
        // 470; one centered at 1500 with a 300-high box puts it at 1130.
        int y = bounds.centerY() < getHeight() / 2 ? bounds.centerY() + gap : bounds.centerY() - gap - box.getHeight();
        // The clamp keeps the box on screen; a box taller than the view starts at 0.
        box.setY(Math.max(0, Math.min(y, getHeight() - box.getHeight())));
        // LinearLayout keeps its gravity with TOP added: set with it, an unchanged gravity requests no new layout.
        box.setGravity(Gravity.TOP | (bounds.centerX() < getWidth() / 2 ? Gravity.START : Gravity.END));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // EVEN_ODD turns the area covered twice, the full rect plus the target shape, into a hole,
        // so the target shows undimmed.
        Path mask = new Path();
        mask.setFillType(Path.FillType.EVEN_ODD);
        mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (shape != null && target != null) {
            shape.addTo(mask, target.getBounds(this));
        }
        canvas.drawPath(mask, maskPaint);
        // Children are drawn after the mask, so the text and button sit above the dim.
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Checked first, so a touch on the target wins over dismissOnTouch.
        if (targetTouchable && target != null && target.getBounds(this).contains((int) event.getX(), (int) event.getY())) {
            // Not consumed, so the touch goes on to the target below; removed after this dispatch.
            post(this::dismiss);
            return false;
        }
        // Only the finger-up of a touch dismisses, so the whole down-to-up sequence is consumed
        // first.
        if (dismissOnTouch && event.getAction() == MotionEvent.ACTION_UP) {
            post(this::dismiss);
        }
        // Every touch off the target is consumed, with or without dismissOnTouch, so views under
        // the guide receive none.
        return true;
    }
}
