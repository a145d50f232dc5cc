/*
 * An ImageView that guards its drawables during swaps and drawing. setImageDrawable and
 * setImageResource first cancel any view animation; setImageDrawable also stops an outgoing
 * AnimationDrawable and blocks requestLayout while the parent sets the new drawable. Animated
 * drawables start and stop with window visibility, and onDraw skips a bitmap that has been
 * recycled.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

public class RecyclingImageView extends ImageView {
    private long ownerThreadId;
    private Animation currentAnimation;
    /**
     * True only while super.setImageDrawable runs, so requestLayout calls made during it are
     * dropped.
     */
    private boolean settingDrawable;
    
    public RecyclingImageView(Context context) {
        super(context);
        this.ownerThreadId = android.os.Process.myTid();
    }
    
    /**
     * Locked on this; clears the view animation and sets the current frame back to full opacity,
     * 255.
     */
    private void cancelCurrentAnimation() {
        synchronized (this) {
            if (this.currentAnimation != null) {
                this.clearAnimation();
                Drawable drawable = this.getDrawable().getCurrent();
                if (drawable != null)
                    drawable.setAlpha(255);
                this.currentAnimation = null;
            }
        }
    }
    
    @Override
    public void requestLayout() {
        if (!this.settingDrawable)
            super.requestLayout();
    }
    
    public void setImageDrawable(Drawable newDrawable) {
        Drawable drawable = super.getDrawable();
        // Setting the same drawable again does nothing.
        if (drawable != newDrawable) {
            this.cancelCurrentAnimation();
            try {
                this.settingDrawable = true;
                if (drawable instanceof AnimationDrawable)
                    ((AnimationDrawable) drawable).stop();
                super.setImageDrawable(newDrawable);
                this.settingDrawable = false;
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }
    
    public void setImageResource(int resId) {
        this.cancelCurrentAnimation();
        super.setImageResource(resId);
    }
    
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        Drawable drawable = this.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            // Acts only when the current drawable is an AnimationDrawable; it plays while the
            // window is visible and stops otherwise.
            if (visibility == View.VISIBLE)
                ((AnimationDrawable) drawable).start();
            else
                ((AnimationDrawable) drawable).stop();
        }
    }
    
    protected void onDraw(Canvas canvas) {
        // Skips drawing only when the drawable is a BitmapDrawable whose bitmap exists and is
        // recycled, since Canvas rejects recycled bitmaps; every other case draws normally.
        if (!(this.getDrawable() instanceof BitmapDrawable) ||
                ((BitmapDrawable) this.getDrawable()).getBitmap() == null ||
                !((BitmapDrawable) this.getDrawable()).getBitmap().isRecycled())
            super.onDraw(canvas);
    }
}
