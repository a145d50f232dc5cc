/*
 * Draws stacked drawable layers into one view and sizes itself from their intrinsic sizes: a
 * background, then either an animated drawable or a resource icon, then a foreground and an
 * overlay. Setters swap a layer, request layout when autoLayout is on (clearing the icon requests
 * it regardless) and invalidate. onMeasure caches the full and padded content rectangles that
 * onDraw reads later. An animated swap records a start time, and each onDraw reads
 * getAnimationProgress to fade, and optionally zoom, the content in, posting another redraw until
 * 300 ms have passed.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;

public class AnimatedIconView extends View {

    /**
     * -1 means no icon resource; setIconResource compares against it to skip reloading an id that
     * is already loaded.
     */
    private int iconResId = -1;
    private Drawable iconDrawable;
    private int backgroundResId = -1;
    private int foregroundResId = -1;
    private Drawable backgroundDrawable;
    /**
     * Drawn instead of iconDrawable whenever it is non-null; setIconDrawable can fade and zoom it
     * in.
     */
    private Drawable animatedDrawable;
    private Drawable overlayDrawable;
    private Drawable foregroundDrawable;

    /**
     * Set by an animated setIconDrawable and not cleared when the 300 ms run ends; from then on
     * getAnimationProgress returns 1, so the drawing is static.
     */
    private boolean animating;
    private long animationStartTime;

    /**
     * Both rects are rewritten on each onMeasure and start at 0,0. contentBounds is the size minus
     * padding and is used after onDraw translates the canvas by the padding, so it can be negative
     * when padding exceeds the size.
     */
    private Rect contentBounds = new Rect(0, 0, 0, 0);
    private Rect fullBounds = new Rect(0, 0, 0, 0);

    /**
     * onDraw reads two bits: with CENTER_VERTICAL set the icon is stretched to the content area,
     * otherwise it is centred at intrinsic size; with CENTER_HORIZONTAL set an animation zooms as
     * well as fades.
     */
    private int gravityFlags = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

    /**
     * When false, most setters only invalidate, so the measured size and cached bounds stay as
     * they were until something else triggers layout.
     */
    private boolean autoLayout = true;

    public AnimatedIconView(Context context) {
        super(context);
    }

    public void setAutoLayout(boolean autoLayout) {
        this.autoLayout = autoLayout;
    }

    /**
     * Sets the given gravity bits when b is true and clears them otherwise; it does not
     * invalidate, so the change shows on the next draw.
     */
    public void setGravityFlag(int gravityFlag, boolean b) {
        if (b) {
            gravityFlags |= gravityFlag;
        } else {
            gravityFlags &= ~gravityFlag;
        }
    }

    /**
     * A null id clears the icon. Otherwise the drawable is reloaded only when the id differs; if
     * loading throws, the error is logged and the id reset to -1, so a later call with the same id
     * tries again.
     */
    public void setIconResource(Integer resid) {

        if (resid == null) {
            iconResId = -1;
            iconDrawable = null;
            requestLayout();
            invalidate();
        } else {
            if (iconResId != resid) {
                iconResId = resid;
                try {
                    iconDrawable = getResources().getDrawable(resid);
                } catch (Exception e) {
                    Logger.error("Unable to find resource: " + resid, e);
                    iconDrawable = null;
                    iconResId = -1;
                }

                if (autoLayout) {
                    requestLayout();
                }
                invalidate();
            }
        }
    }

    public void setIcon(Drawable drawable) {
        setIconDrawable(drawable, false);
    }

    /**
     * Compares by reference, so passing the instance already shown does nothing. Only when
     * animated is true does it touch the animation state: a non-null drawable starts a new 300 ms
     * run and null stops it. With animated false, a run already in progress keeps going.
     */
    public void setIconDrawable(Drawable drawable, boolean animated) {
        if (animatedDrawable != drawable) {
            animatedDrawable = drawable;

            if (animated) {
                if (animatedDrawable != null) {
                    animating = true;
                    animationStartTime = System.currentTimeMillis();
                } else {
                    animating = false;
                }
            }
            if (autoLayout) {
                requestLayout();
            }
            invalidate();
        }
    }

    public void setOverlayDrawable(Drawable drawable) {
        if (overlayDrawable != drawable) {
            overlayDrawable = drawable;
            if (autoLayout) {
                requestLayout();
            }
            invalidate();
        }
    }

    /**
     * Loads the resource through setBackgroundDrawable, which resets backgroundResId to -1, so the
     * id is stored afterwards; storing it first would lose it and the same id would reload each
     * time.
     */
    @Override
    public void setBackgroundResource(int resid) {
        if (backgroundResId != resid) {
            try {
                setBackgroundDrawable(getResources().getDrawable(resid));
            } catch (Exception e) {
                Logger.error("Unable to find resource: " + resid, e);
            }
            backgroundResId = resid;

            if (autoLayout) {
                requestLayout();
            }
            invalidate();
        }
    }

    /**
     * Wraps the colour in a new ColorDrawable, so every call passes setBackgroundDrawable's
     * reference check.
     */
    @Override
    public void setBackgroundColor(int color) {
        setBackgroundDrawable(new ColorDrawable(color));
    }

    /**
     * Keeps the background in this class's own field, which onDraw paints over fullRect; clearing
     * backgroundResId makes a later setBackgroundResource reload whatever id it gets.
     */
    @Override
    public void setBackgroundDrawable(Drawable background) {
        if (background != backgroundDrawable) {
            backgroundResId = -1;
            backgroundDrawable = background;

            if (autoLayout) {
                requestLayout();
            }
            invalidate();
        }
    }

    /**
     * Follows setIconResource: an unchanged id is skipped, and on a load failure the drawable is
     * cleared and the id reset to -1.
     */
    public void setForegroundResource(int resId) {
        if (foregroundResId != resId) {
            foregroundResId = resId;

            try {
                foregroundDrawable = getResources().getDrawable(resId);
            } catch (Exception e) {
                Logger.error("Unable to find resource: " + resId, e);
                foregroundDrawable = null;
                foregroundResId = -1;
            }

            if (autoLayout) {
                requestLayout();
            }
            invalidate();
        }
    }

    /**
     * An EXACTLY dimension keeps the given size. Otherwise the size is the largest intrinsic
     * dimension among the non-null layers, capped by the given size under AT_MOST. A ColorDrawable
     * reports -1, so a colour background adds nothing. Example: an icon 48 wide and a background
     * 64 wide give 56 under AT_MOST 56, and 64 when unspecified.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode != MeasureSpec.EXACTLY) {
            int maxWidth = Math.max(backgroundDrawable == null ? 0
                    : backgroundDrawable.getIntrinsicWidth(), Math.max(
                    animatedDrawable == null ? 0 : animatedDrawable.getIntrinsicWidth(), Math.max(
                            iconDrawable == null ? 0 : iconDrawable.getIntrinsicWidth(), Math.max(
                                    overlayDrawable == null ? 0 : overlayDrawable.getIntrinsicWidth(),
                                    foregroundDrawable == null ? 0 : foregroundDrawable.getIntrinsicWidth()))));
            if (widthMode == MeasureSpec.AT_MOST) {
                widthSize = Math.min(widthSize, maxWidth);
            } else {
                widthSize = maxWidth;
            }
        }

        if (heightMode != MeasureSpec.EXACTLY) {
            int maxHeight = Math.max(backgroundDrawable == null ? 0
                    : backgroundDrawable.getIntrinsicHeight(), Math.max(
                    animatedDrawable == null ? 0 : animatedDrawable.getIntrinsicHeight(), Math.max(
                            iconDrawable == null ? 0 : iconDrawable.getIntrinsicHeight(), Math.max(
                                    overlayDrawable == null ? 0 : overlayDrawable.getIntrinsicHeight(),
                                    foregroundDrawable == null ? 0 : foregroundDrawable.getIntrinsicHeight()))));
            if (heightMode == MeasureSpec.AT_MOST) {
                heightSize = Math.min(heightSize, maxHeight);
            } else {
                heightSize = maxHeight;
            }
        }

        // Setters that skip requestLayout leave these cached bounds unchanged.
        fullBounds.set(0, 0, widthSize, heightSize);
        contentBounds.set(0, 0, widthSize - getPaddingLeft() - getPaddingRight(), heightSize
                - getPaddingTop() - getPaddingBottom());
        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * Ease-out curve p = 2t/300 - (t/300)^2 over elapsed milliseconds, clamped to 0 before the
     * start and to 1 after 300 ms. At t = 150 it gives 300/300 - 22500/90000 = 0.75; at t = 300 it
     * reaches 1 with zero slope, so the motion ends smoothly.
     */
    public float getAnimationProgress() {
        int t = (int) (System.currentTimeMillis() - animationStartTime);
        final float a = 2;
        final float l = 300;
        if (t < 0)
            return 0;
        if (t > 300)
            return 1;
        return t * a / l - t * t / (l * l);
    }

    protected void onDraw(Canvas canvas) {

        // True when the CENTER_VERTICAL bit is set; the icon then fills contentBounds, otherwise
        // it keeps its intrinsic size centred in the content area.
        boolean alignContentLeft = (gravityFlags & Gravity.CENTER_VERTICAL) == Gravity.CENTER_VERTICAL;
        float animationProgress = 1;

        Rect contentRect;
        Rect toContentRect;
        Rect fullRect;

        if (iconDrawable != null) {
            if (!alignContentLeft) {
                int cx = contentBounds.centerX();
                int cy = contentBounds.centerY();
                // Halving with a shift drops odd pixels: a 25-pixel width gives 12 on each side, a
                // 24-pixel rect.
                int iw = iconDrawable.getIntrinsicWidth() >> 1;
                int ih = iconDrawable.getIntrinsicHeight() >> 1;
                toContentRect = new Rect(cx - iw, cy - ih, cx + iw, cy + ih);
            } else {
                toContentRect = new Rect(contentBounds);
            }
        } else {
            toContentRect = null;
        }

        // Rects are inset only while animating with CENTER_HORIZONTAL set: each side moves in by
        // 10% of the width or height times (1 - progress). For a 100x100 full bound, progress 0
        // gives 10..90; progress 0.75 gives a factor of 0.025 and 2..98.
        if (animating) {
            animationProgress = getAnimationProgress();

            boolean zoom = (gravityFlags & Gravity.CENTER_HORIZONTAL) == Gravity.CENTER_HORIZONTAL;
            if (zoom) {
                float boundsProgress = .1f * (1f - animationProgress);

                int dx = (int) (fullBounds.width() * boundsProgress);
                int dy = (int) (fullBounds.height() * boundsProgress);
                fullRect = new Rect(fullBounds.left + dx, fullBounds.top + dy, fullBounds.right - dx,
                        fullBounds.bottom - dy);
                dx = (int) (contentBounds.width() * boundsProgress);
                dy = (int) (contentBounds.height() * boundsProgress);
                contentRect = new Rect(contentBounds.left + dx, contentBounds.top + dy,
                        contentBounds.right - dx, contentBounds.bottom - dy);
                if (toContentRect != null) {
                    dx = (int) (toContentRect.width() * boundsProgress);
                    dy = (int) (toContentRect.height() * boundsProgress);
                    toContentRect = new Rect(toContentRect.left + dx, toContentRect.top + dy,
                            toContentRect.right - dx, toContentRect.bottom - dy);
                }
            } else {
                fullRect = new Rect(fullBounds);
                contentRect = new Rect(contentBounds);
            }
        } else {
            fullRect = new Rect(fullBounds);
            contentRect = new Rect(contentBounds);
        }

        // Drawn before the clip, over fullRect, so the background also covers the padding.
        if (backgroundDrawable != null) {
            backgroundDrawable.setBounds(fullRect);
            backgroundDrawable.draw(canvas);
        }

        // Clip
        int saveCount = canvas.getSaveCount();
        // Clips to the padded area in scrolled coordinates and shifts the origin by the padding,
        // which is why contentBounds starts at 0,0; restoreToCount undoes both before the
        // foreground and overlay are drawn over the full bounds.
        canvas.save();
        canvas.clipRect(getScrollX() + getPaddingLeft(), getScrollY() + getPaddingTop(), getScrollX()
                + getRight() - getLeft() - getPaddingRight(), getScrollY() + getBottom() - getTop()
                - getPaddingBottom());

        canvas.translate(getPaddingLeft(), getPaddingTop());

        // The animated drawable takes precedence over the icon, and its alpha follows progress:
        // 0.75 gives 191.
        if (animatedDrawable != null) {
            int alpha = (int) (animationProgress * 255);
            animatedDrawable.setAlpha(alpha);
            animatedDrawable.setBounds(contentRect);
            animatedDrawable.draw(canvas);
        } else if (iconDrawable != null) {
            iconDrawable.setBounds(toContentRect);
            iconDrawable.draw(canvas);
        }

        canvas.restoreToCount(saveCount);

        if (foregroundDrawable != null) {
            foregroundDrawable.setBounds(fullRect);
            foregroundDrawable.draw(canvas);
        }

        if (overlayDrawable != null) {
            overlayDrawable.setBounds(fullRect);
            overlayDrawable.draw(canvas);
        }

        // Progress stays 1 when not animating and becomes exactly 1 after 300 ms, which ends the
        // redraw loop.
        if (animationProgress != 1) {
            postInvalidate();
        }
    }

    /**
     * Passes the view's drawable state to each stateful layer, since these layers are held in
     * fields rather than handed to View.
     */
    protected void drawableStateChanged() {
        int[] state = getDrawableState();

        if (backgroundDrawable != null && backgroundDrawable.isStateful()) {
            backgroundDrawable.setState(state);
        }
        if (iconDrawable != null && iconDrawable.isStateful()) {
            iconDrawable.setState(state);
        }
        if (animatedDrawable != null && animatedDrawable.isStateful()) {
            animatedDrawable.setState(state);
        }
        if (overlayDrawable != null && overlayDrawable.isStateful()) {
            overlayDrawable.setState(state);
        }
        if (foregroundDrawable != null && foregroundDrawable.isStateful()) {
            foregroundDrawable.setState(state);
        }
    }
}
