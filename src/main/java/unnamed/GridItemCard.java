/*
 * Builds and drives one fixed-height grid card: a relative layout holding an icon, a one-line
 * title, a corner badge, and optional option and custom views and a popup menu supplied by
 * subclass hooks. All views are created inside the constructor, before any subclass constructor
 * body runs. onBind cancels the previous image requests, clears both images and asks the shared
 * ImageLoader for a main key and a secondary key. The loader then calls getIcon, hasIcon and
 * setIcon, which route the main key's drawable to the icon and the secondary key's to the corner
 * badge. Showing and hiding the popup goes through the host list's MarketGridView and its
 * PopupPositioner, with popupShown recording the state.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import anzhi.pad.R;
import anzhi.pad.ui.widget.MarketGridView;

public abstract class GridItemCard extends ItemHolder implements ItemHolder2, IconStore, ViewHolder {
    /**
     * Popup menu returned by createPopup during construction; the base hook returns null, and
     * setPopupSelected then does nothing.
     */
    PopupIconMenu popup;
    protected ListHost listHost;
    /**
     * Read by GridItemLayout.requestLayout: once the layout has been laid out, layout requests are
     * dropped while this is true.
     */
    boolean layoutLocked = false;
    private RelativeLayout contentLayout;
    protected ImageLoader imageLoader;
    private AnimatedIconView iconView;
    private ImageView cornerIconView;
    private TextView titleView;
    private View customView;
    private View optionView;
    private TextView[] textViews;
    /**
     * Keys last passed to the loader by onBind, kept so the next onBind or onUnbind cancels those
     * exact requests even if getImageKey or getSecondaryKey now return other keys.
     */
    private Object imageKey;
    private Object secondaryKey;
    /**
     * The card's own record of whether its popup is open. showPopup and hidePopup set it,
     * onPopupShown and setPopupState sync it, and togglePopup uses it to choose a direction.
     */
    private boolean popupShown = false;
    /**
     * Set when getIcon finds a drawable already in DrawableCache; the next main-key setIcon then
     * shows its drawable without a fade and clears the flag.
     */
    private boolean drawableLoaded;
    private boolean popupAllowed = true;
    private boolean iconLoadEnabled = true;

    /**
     * The views are built inside this constructor, so the create hooks run before a subclass's own
     * field initializers and constructor body. A subclass field assigned in a hook must have no
     * initializer, or the initializer will reset it afterwards.
     */
    public GridItemCard(ActivityContext owner, ListHost listHost, Object data) {
        super(owner, data);
        this.listHost = listHost;
        imageLoader = ImageLoader.getInstance(owner);
        initViews();
    }

    public abstract Object getImageKey();

    public abstract View createCustomView();

    public abstract View createOptionView();

    public abstract Object getSecondaryKey();

    public View getIconView() {
        return iconView;
    }

    public View getOptionView() {
        return optionView;
    }

    public void setIconLoading(boolean progress) {
        if (iconView != null) {
            iconView.setAutoLayout(iconLoadEnabled);
        }
    }

    public void setIconDrawable(Drawable drawable, boolean fadingIn) {
        iconView.setIconDrawable(drawable, fadingIn);
    }

    public void setCornerIcon(Drawable drawable) {
        cornerIconView.setImageDrawable(drawable);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setOptionEnabled(boolean enabled) {
        View option = getOptionView();
        if (option != null) {
            option.setEnabled(enabled);
        }
    }

    /**
     * The layout is locked around the selection change so GridItemLayout drops the layout requests
     * it causes; unlocking does not request a layout by itself.
     */
    public void setPopupSelected(int position, boolean selected) {
        if (popup != null) {
            lockLayout();
            popup.setItemSelected(position, selected);
            unlockLayout();
        }
    }

    private void initViews() {
        // GridItemLayout reads this card's layoutLocked flag to filter layout requests.
        contentLayout = new GridItemLayout(this, getOwner().getViewContext());
        int height = getResources2().getDimensionPixelSize(R.dimen.grd_item_height);
        // AbsListView params because this layout is handed to the list as a row view; it fills the
        // cell's width and takes a fixed height from resources.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, height);
        contentLayout.setLayoutParams(params);
        contentLayout.setBackgroundResource(R.drawable.bg_grd_item);

        // Icon
        iconView = new AnimatedIconView(getContext());
        iconView.setId(R.id.grd_item_icon);
        iconView.setIconResource(R.drawable.ic_app_default);
        int size = getResources2().getDimensionPixelSize(R.dimen.grd_icon_side);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(size, size);
        iconParams.leftMargin = getResources2().getDimensionPixelSize(R.dimen.grd_item_icon_margin_left);
        // The chained assignment gives the right and top margins the same dimension.
        iconParams.rightMargin = iconParams.topMargin = getResources2().getDimensionPixelSize(R.dimen.grd_item_icon_margin_right);
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        contentLayout.addView(iconView, iconParams);

        // Title
        titleView = new TextView(getContext());
        titleView.setId(R.id.grd_item_title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getOwner().getPixelSize(R.dimen.grd_item_title_text_size));
        titleView.setTextColor(getOwner().getColorValue(R.color.grd_item_title));
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = getResources2().getDimensionPixelSize(R.dimen.grd_item_title_margin_top);
        titleParams.rightMargin = getResources2().getDimensionPixelSize(R.dimen.grd_item_title_margin_right);
        // RelativeLayout resolves anchors by id when it measures, so the title can refer to the
        // option view's id before that view is added.
        titleParams.addRule(RelativeLayout.RIGHT_OF, R.id.grd_item_icon);
        titleParams.addRule(RelativeLayout.LEFT_OF, R.id.grid_item_option);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        contentLayout.addView(titleView, titleParams);

        // Corner Icon
        cornerIconView = new ImageView(getContext());
        cornerIconView.setId(R.id.grd_item_corner_icon);
        // FIT_XY stretches any badge drawable to the square cornerSize box.
        cornerIconView.setScaleType(ImageView.ScaleType.FIT_XY);
        int cornerSize = getResources2().getDimensionPixelSize(R.dimen.grd_item_corner_icon_size);
        RelativeLayout.LayoutParams cornerParams = new RelativeLayout.LayoutParams(cornerSize, cornerSize);
        cornerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        cornerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        contentLayout.addView(cornerIconView, cornerParams);

        // Option
        optionView = createOptionView();
        if (optionView != null) {
            optionView.setId(R.id.grid_item_option);
            // A subclass-supplied size is kept. Null params become match-parent, and other param
            // types are copied by width and height only, dropping their margins, so the cast below
            // always succeeds.
            ViewGroup.LayoutParams lp = optionView.getLayoutParams();
            if (lp == null) {
                lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            } else if (!(lp instanceof RelativeLayout.LayoutParams)) {
                lp = new RelativeLayout.LayoutParams(lp.width, lp.height);
            }
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) lp;
            // The option view is pinned to the right edge and centred vertically; the title and
            // the custom view stop at its left side.
            rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rlp.addRule(RelativeLayout.CENTER_VERTICAL);
            contentLayout.addView(optionView, rlp);
        }

        // Custom
        customView = createCustomView();
        if (customView != null) {
            customView.setId(R.id.grd_item_custom);
            // The size is handled the same way as for the option view, so the cast below always
            // succeeds.
            ViewGroup.LayoutParams lp = customView.getLayoutParams();
            if (lp == null) {
                lp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            } else if (!(lp instanceof RelativeLayout.LayoutParams)) {
                lp = new RelativeLayout.LayoutParams(lp.width, lp.height);
            }
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) lp;
            // The custom view fills the area under the title, between the icon and the option
            // view.
            rlp.addRule(RelativeLayout.RIGHT_OF, R.id.grd_item_icon);
            rlp.addRule(RelativeLayout.LEFT_OF, R.id.grid_item_option);
            rlp.addRule(RelativeLayout.BELOW, R.id.grd_item_title);
            contentLayout.addView(customView, rlp);
        }

        // Popup
        popup = createPopup();
    }

    public void setOptionVisibility(int visibility) {
        if (optionView != null) {
            optionView.setVisibility(visibility);
        }
    }

    public PopupIconMenu createPopup() {
        return null;
    }

    @Override
    public View getView() {
        return contentLayout;
    }

    /**
     * Relies only on the local popupShown flag, so it matches the real popup only while
     * onPopupShown and setPopupState are kept in sync with the list.
     */
    public void togglePopup(boolean enterAnim) {
        if (popupShown) {
            hidePopup(enterAnim);
        } else {
            showPopup(enterAnim);
        }
    }

    /**
     * The flag is set before anything is shown. Positioning happens only for a MarketGridView host
     * and is posted to the view's queue, so PopupShowTask runs on a later UI-thread turn.
     */
    public void showPopup(boolean enterAnim) {
        if (popupAllowed) {
            popupShown = true;
            AbsListView list = listHost.getListView();
            if (list instanceof MarketGridView) {
                // The below background is restored on every show, because PopupShowTask switches
                // it to above when the popup does not fit below.
                popup.setBackgroundBelow(true);
                View v = getView();
                if (v != null) {
                    v.post(new PopupShowTask(this, list, v, enterAnim));
                }
            }
        }
    }

    /**
     * The flag is cleared even when the host is not a MarketGridView and nothing is dismissed; the
     * enterAnim flag is passed on to dismiss.
     */
    public void hidePopup(boolean enterAnim) {
        popupShown = false;
        AbsListView list = listHost.getListView();
        if (list instanceof MarketGridView) {
            MarketGridView gridList = (MarketGridView) list;
            PopupPositioner pp = gridList.initTouchSlop();
            pp.dismiss(popup, enterAnim);
        }
    }

    /**
     * @param list
     * @return true if popup is mine
     */
    public boolean onPopupShown(PopupListLayout list) {
        // The comparison is by identity, so a card returns true only for its own popup instance.
        if (list == popup) {
            popupShown = true;
            return true;
        } else {
            return false;
        }
    }

    public boolean setPopupState(PopupListLayout list, boolean shown) {
        if (list == popup) {
            // Same identity check as onPopupShown, but the state is taken from the caller.
            popupShown = shown;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public TextView[] getTextViews() {
        return textViews;
    }

    @Override
    public Object getOwner2() {
        return this;
    }

    @Override
    public void onBind() {
        // Requests for the previous keys are cancelled first, so a reused card does not receive
        // images meant for its former data; both images are cleared so old pictures don't show
        // while loading.
        imageLoader.cancel(imageKey, this);
        imageLoader.cancel(secondaryKey, this);
        setIconDrawable(null, false);
        setCornerIcon(null);
        // Reset so that the first main-key setIcon after this bind fades in, unless getIcon finds
        // a cached drawable in between.
        drawableLoaded = false;
        // Both keys are stored for later cancelling; a null key, as InstalledAppItem returns for
        // the secondary one, is passed on as is.
        imageKey = getImageKey();
        imageLoader.load(imageKey, this);
        secondaryKey = getSecondaryKey();
        imageLoader.load(secondaryKey, this);
    }

    @Override
    public void onUnbind() {
        // Cancels the keys stored by the last onBind, not the current return values of the key
        // getters.
        imageLoader.cancel(imageKey, this);
        imageLoader.cancel(secondaryKey, this);
    }

    @Override
    public Drawable getIcon(Object key) {
        // Returns null while the item is unavailable. Otherwise it looks the key up in
        // DrawableCache and marks a hit in drawableLoaded.
        if (!isAvailable()) {
            return null;
        }
        Drawable drawable = DrawableCache.get(key);
        if (drawable != null && !drawableLoaded) {
            drawableLoaded = true;
        }
        return drawable;
    }

    @Override
    public void setIcon(Object key, Drawable drawable) {
        // Drawables are routed by the key getters' current values, not the stored keys: the main
        // key goes to the icon, the secondary key to the corner badge, and any other key is
        // ignored. key must not be null, since equals is called on it.
        if (key.equals(getImageKey())) {
            DrawableCache.put(key, drawable);
            DrawableCache.removeFromCache(drawable);
            // A drawable already found by getIcon is shown at once and the flag is cleared;
            // otherwise the icon fades in.
            if (drawableLoaded) {
                setIconDrawable(drawable, false);
                drawableLoaded = false;
            } else {
                setIconDrawable(drawable, true);
            }
        } else if (key.equals(getSecondaryKey())) {
            DrawableCache.put(key, drawable);
            DrawableCache.removeFromCache(drawable);
            setCornerIcon(drawable);
        }
    }

    @Override
    public boolean hasIcon(Object key) {
        // Both keys answer through isReady, so loading waits until the item is available and, when
        // there is a list host, its list is scroll-idle; any other key returns false.
        if (key.equals(getImageKey())) {
            return isReady();
        } else if (key.equals(getSecondaryKey())) {
            return isReady();
        }
        return false;
    }

    public boolean isReady() {
        return isAvailable2();
    }

    /**
     * Tells the loader whether images may be loaded for this item.
     *
     * @return true if this item is available and its list host allows loading.
     */
    public boolean isAvailable2() {
        if (listHost != null) {
            return isAvailable() && listHost.isScrollIdle();
        } else {
            return isAvailable();
        }
    }

    /**
     * No count is kept, so one unlockLayout ends any number of earlier lockLayout calls.
     */
    public void lockLayout() {
        layoutLocked = true;
    }

    public void unlockLayout() {
        layoutLocked = false;
    }
}
