/*
 * Wraps an AnimatedIconView in a frame whose extras depend on bit flags: bit 1 gives the frame the
 * list background, and bit 0x10 lays a mask view over the icon. The icon view gets an icon-shape
 * background and a default icon, and later drawables are passed straight to it.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import anzhi.pad.R;

public class AppIconView extends FrameLayout {

    private AnimatedIconView iconView;
    private View maskView;
    /**
     * The single-argument constructor passes 1, so by default only the list background is on.
     */
    private int flags = 0;

    public AppIconView(Context context, int flag) {
        super(context);
        this.flags |= flag;
        init();
    }

    public AppIconView(Context context) {
        this(context, 1);
    }

    public void setIconDrawable(Drawable drawable, boolean b) {
        iconView.setIconDrawable(drawable, b);
    }

    private FrameLayout contentLayout;

    private void init() {
        if ((flags & 1) == 1) {
            setBackgroundResource(R.drawable.bg_list);
        }

        contentLayout = new FrameLayout(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        addView(contentLayout, params);

        iconView = new AnimatedIconView(getContext());
        // Clearing both bits keeps the icon centred at its intrinsic size and makes animated swaps
        // fade without zooming.
        iconView.setGravityFlag(Gravity.CENTER_VERTICAL, false);
        iconView.setGravityFlag(Gravity.CENTER_HORIZONTAL, false);
        iconView.setBackgroundResource(R.drawable.bg_icon_shape);
        iconView.setIconResource(R.drawable.ic_app_default);
        params = new LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        contentLayout.addView(iconView, params);

        // Added after the icon view, so the mask draws on top of it.
        if ((flags & 0x10) == 0x10) {
            maskView = new View(getContext());
            maskView.setBackgroundResource(R.drawable.img_mask);
            FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            contentLayout.addView(maskView, lp2);
        }
    }
}
