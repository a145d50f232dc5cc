/*
 * Grid item for a media subject: a banner image sized from the screen across
 * GridTabPage.PAGE_COLUMNS columns with a fixed aspect ratio, above a bar holding a title, an
 * arrow and an info text. The image key is the item's subtitle string. onBind cancels the last
 * request and, unless locked, loads by that key, and the shared ImageLoader answers through
 * getIcon, hasIcon, getDefaultIcon and setIcon. iconShown links getIcon to setIcon to choose
 * between showing at once and fading in, and lastKey stops a second fade for the same key.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import anzhi.pad.R;

public class SubjectItem extends ItemHolder implements IconStore, ViewHolder {
    /**
     * Banner width divided by height. Because it is public and static, a change affects every
     * SubjectItem built afterwards but not existing ones. For example, a 700 px width gives (int)
     * (700 / 2.33) = 300 px height.
     */
    public static float aspectRatio = 2.33f;
    private ImageLoader imageLoader;
    private AppIconView iconView;
    private TextView titleView;
    private TextView infoView;
    private View rootView;
    private int itemWidth;
    private int itemHeight;
    /**
     * Set by getIcon on a cache hit; setIcon then shows the drawable without a fade and clears it.
     */
    private boolean iconShown;
    /**
     * Key passed to the loader by the last unlocked onBind, used to cancel that request.
     */
    private Object boundKey;
    /**
     * Key of the last drawable that faded in, compared by reference in setIconDrawable.
     */
    private Object lastKey;
    /**
     * While true, onBind clears the image but starts no load and keeps the old boundKey.
     */
    private boolean locked = false;

    public SubjectItem(ActivityContext owner, MediaItem data) {
        super(owner, data);
        imageLoader = ImageLoader.getInstance(owner);
        // Must run before buildLayout, which sizes the icon view from itemWidth and itemHeight.
        computeSize();
        buildLayout();
    }

    public void setTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setInfo(CharSequence info) {
        if (infoView != null) {
            infoView.setText(info);
        }
    }

    public void setIconDrawable(Drawable drawable, boolean animate) {
        if (animate) {
            // A fade goes ahead only if getKey returns a different object than lastKey; the
            // comparison is by reference, so an equal but separate subtitle string counts as new.
            // A repeated fade for the same key returns early without setting the drawable.
            animate = lastKey != getKey();
            if (!animate) {
                Logger.log("ignore repeat fadein. Key:" + getKey());
                return;
            }
            lastKey = getKey();
        }
        iconView.setIconDrawable(drawable, animate);
    }

    private void computeSize() {
        int tabBarWidth = getOwner().getDimensionSize(R.dimen.tab_bar_width);
        // The first value of HardwareInfo.getScreenSize, minus the tab bar, minus one content
        // padding more than the column count, minus two item paddings per column, is divided by
        // the column count. With 1280, a 100 tab bar, 3 columns, 10 content padding and 5 item
        // padding: (1280 - 100 - (4*10 + 3*2*5)) / 3 = 1110 / 3 = 370.
        itemWidth = (HardwareInfo.getScreenSize(getOwner())[0] - tabBarWidth
                - ((GridTabPage.PAGE_COLUMNS + 1) * getOwner().getDimensionSize(R.dimen.grd_content_padding)
                + GridTabPage.PAGE_COLUMNS * 2 * getOwner().getDimensionSize(R.dimen.subject_item_padding))) / GridTabPage.PAGE_COLUMNS;
        // The float result is truncated to whole pixels.
        itemHeight = (int) (itemWidth / aspectRatio);
    }

    private void buildLayout() {
        ActivityContext context = getOwner();
        int padding = context.getDimensionSize(R.dimen.subject_item_padding);
        RelativeLayout layout = new RelativeLayout(context);
        layout.setBackgroundResource(R.drawable.bg_list);

        // icon
        iconView = new AppIconView(context);
        iconView.setId(android.R.id.icon);
        iconView.setBackgroundResource(0);
        // Padding on the left, top and right only, so the image leaves no gap above the bottom bar
        // placed below it.
        iconView.setPadding(padding, padding, padding, 0);
        layout.addView(iconView, itemWidth, itemHeight);

        // bottom
        RelativeLayout bottom = new RelativeLayout(context);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                context.getDimensionSize(R.dimen.subject_item_bottom_height));
        bottomParams.addRule(RelativeLayout.BELOW, android.R.id.icon);
        layout.addView(bottom, bottomParams);

        // info
        infoView = new TextView(context);
        infoView.setId(android.R.id.text1);
        infoView.setGravity(Gravity.CENTER_VERTICAL);
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getDimensionSize(R.dimen.subject_item_text_font_size));
        infoView.setTextColor(context.getColorInt(R.color.subject_item_text));
        RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        infoParams.setMargins(0, 0, padding, 0);
        // The info text sits at the right edge, the arrow is placed left of it, and the title
        // fills the space from the left edge to the arrow, ellipsizing when it is too long.
        infoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        bottom.addView(infoView, infoParams);

        // arrow
        ImageView arrow = new ImageView(context);
        arrow.setId(android.R.id.icon1);
        arrow.setAdjustViewBounds(true);
        arrow.setImageResource(R.drawable.ic_browse);
        RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        arrowParams.setMargins(0, 0, padding, 0);
        // The arrow is anchored to the info view through the id android.R.id.text1 set above.
        arrowParams.addRule(RelativeLayout.LEFT_OF, android.R.id.text1);
        bottom.addView(arrow, arrowParams);

        // title
        titleView = new TextView(context);
        titleView.setSingleLine();
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getDimensionSize(R.dimen.subject_item_text_font_size));
        titleView.setTextColor(context.getColorInt(R.color.subject_item_text));
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        titleParams.setMargins(padding, 0, 0, 0);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleParams.addRule(RelativeLayout.LEFT_OF, android.R.id.icon1);
        bottom.addView(titleView, titleParams);

        rootView = layout;
    }

    @Override
    public Drawable getIcon(Object key) {
        // Returns null while the item is unavailable; a cache hit marks iconShown so the following
        // setIcon skips the fade.
        if (!isAvailable()) {
            return null;
        }
        Drawable drawable = DrawableCache.get(key);
        if (drawable != null && !iconShown) {
            iconShown = true;
        }

        return drawable;
    }

    @Override
    public Drawable getDefaultIcon(Object key) {
        // The key's hash code serves as the cache id, and on a miss the key is fetched as a
        // String, which it is because getKey returns the subtitle. Both calls pass false, where
        // ImageItemBase passes true.
        String id = String.valueOf(key.hashCode());
        Drawable drawable = ImageLoader.getCached(getOwner(), id, false);
        if (drawable == null) {
            drawable = ImageLoader.fetch(getOwner(), id, (String) key, false);
        }
        return drawable;
    }

    @Override
    public boolean hasIcon(Object key) {
        // Only the current key may load, and only while the item is available; unlike GridItemCard
        // there is no scroll-idle check.
        if (key.equals(getKey())) {
            return isAvailable();
        }
        return false;
    }

    private Object getKey() {
        String subtitle = ((MediaItem) getData()).getSubtitle();
        // An empty or null subtitle gives a null key, which onBind still passes to the loader.
        return TextUtils.isEmpty(subtitle) ? null : subtitle;
    }

    @Override
    public void setIcon(Object key, Drawable drawable) {
        // Drawables for any key other than the current subtitle are ignored; key must not be null,
        // since equals is called on it.
        if (key.equals(getKey())) {
            DrawableCache.put(key, drawable);
            DrawableCache.removeFromCache(drawable);
            // A drawable already found by getIcon is shown at once and the flag is cleared;
            // otherwise setIconDrawable is asked to fade it in.
            if (iconShown) {
                setIconDrawable(drawable, false);
                iconShown = false;
            } else {
                setIconDrawable(drawable, true);
            }
        }
    }

    @Override
    public void onBind() {
        // The previous request is cancelled and the image cleared even when locked, so a locked
        // item shows no image until it is rebound unlocked.
        imageLoader.cancel(boundKey, this);
        setIconDrawable(null, false);
        if (!locked) {
            iconShown = false;
            boundKey = getKey();
            imageLoader.load(boundKey, this);
        }
    }

    @Override
    public void onUnbind() {
        imageLoader.cancel(boundKey, this);
    }

    @Override
    public View getView() {
        return rootView;
    }
}
