/*
 * Abstract base for popup rows. It holds the item-selected listener and the PopupPositioner that
 * subclasses use to dismiss themselves, builds the show and hide animations, and re-spaces
 * children when one is shown or hidden. Subclasses supply onClick.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import anzhi.pad.R;

public abstract class PopupListLayout extends RelativeLayout implements View.OnClickListener {

    public PopupListLayout(Context context) {
        super(context);
    }

    protected OnItemSelectedListener listener;

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Set through setAdapter from package code; subclasses check it for null before dismissing.
     */
    protected PopupPositioner adapter;

    void setAdapter(PopupPositioner adapter) {
        this.adapter = adapter;
    }

    /**
     * Runs a 100 ms linear fade-in alongside a 100 ms scale up from zero with a slight overshoot.
     * The scale pivots at a fixed pixel x read from resources and at the bottom edge. The false
     * flag lets each animation keep its own interpolator.
     */
    public static Animation createShowAnimation(Context context) {
        AnimationSet set = new AnimationSet(false);

        Animation alpha = new AlphaAnimation(0.0f, 1.0f);
        alpha.setDuration(100);
        alpha.setInterpolator(new LinearInterpolator());
        set.addAnimation(alpha);

        Animation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.ABSOLUTE,
                context.getResources().getDimensionPixelSize(R.dimen.list_popup_anim_pivot_x),
                Animation.RELATIVE_TO_SELF, 1.0f);
        anim.setDuration(100);
        anim.setInterpolator(new OvershootInterpolator(0.8f));
        set.addAnimation(anim);

        return set;
    }

    /**
     * Builds the same fade and scale pair as createShowAnimation, except that the scale pivots at
     * the top edge.
     */
    public static Animation createHideAnimation(Context context) {
        AnimationSet set = new AnimationSet(false);

        Animation alpha = new AlphaAnimation(0.0f, 1.0f);
        alpha.setDuration(100);
        alpha.setInterpolator(new LinearInterpolator());
        set.addAnimation(alpha);

        Animation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.ABSOLUTE,
                context.getResources().getDimensionPixelSize(R.dimen.list_popup_anim_pivot_x),
                Animation.RELATIVE_TO_SELF, 0.0f);
        anim.setDuration(100);
        anim.setInterpolator(new OvershootInterpolator(0.8f));
        set.addAnimation(anim);

        return set;
    }

    /**
     * Sets the indexed child's visibility. Every child up to and including the first visible one
     * then gets left margin 0, and the rest get the item margin, so the row never starts with a
     * gap. Example: children A, B and C with A gone give A and B margin 0 and C the margin.
     * Children must carry RelativeLayout.LayoutParams.
     */
    public void setItemVisibility(int index, boolean visible) {

        boolean firstVisiableItem = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == null) {
                continue;
            }

            if (i == index) {
                child.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
            if (!firstVisiableItem) {
                ((RelativeLayout.LayoutParams) child.getLayoutParams()).leftMargin = 0;
                firstVisiableItem = child.getVisibility() != View.GONE;
            } else {
                ((RelativeLayout.LayoutParams) child.getLayoutParams()).leftMargin = getResources()
                        .getDimensionPixelSize(R.dimen.list_popup_item_margin);
            }
        }

        requestLayout();
    }

    /**
     * true selects the below background, false the above one.
     */
    public void setBackgroundBelow(boolean b) {
        setBackgroundResource(b ? R.drawable.bg_list_popup_below : R.drawable.bg_list_popup_above);
    }
}
