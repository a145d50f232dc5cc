/*
 * Grid card for an installed application. Its main image key comes from the app data's icon key,
 * it has no corner badge, its body shows two info lines from an inflated layout, and its popup has
 * three entries. Popup selections are passed, with the selected item's resource id, to an
 * ItemActionListener. In checkable mode binding starts no image load and resets the icon view
 * directly.
 */
package unnamed;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import anzhi.pad.R;

public class InstalledAppItem extends AppItemView implements OnItemSelectedListener {
    private PopupIconMenu popupMenu;
    /**
     * Read only by onBind; when true, the base card's image loading is skipped.
     */
    private boolean checkable = false;
    private ItemActionListener actionListener;
    private TextView topInfoView;
    private TextView bottomInfoView;

    public InstalledAppItem(ActivityContext owner, ListHost listHost, InstalledApp data) {
        super(owner, listHost, data);
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    @Override
    public Object getImageKey() {
        InstalledApp info = ((InstalledApp) getData());
        // Null data gives a null key, which the base card still hands to the loader.
        return info != null ? info.getIconKey() : null;
    }

    public void setActionListener(ItemActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setTopInfo(CharSequence info) {
        if (info != null) {
            // A null info leaves the previous text in place, so a reused row keeps its old text
            // unless a value is passed; setBottomInfo works the same way.
            topInfoView.setText(info);
        }
    }

    public void setBottomInfo(CharSequence info) {
        if (info != null) {
            bottomInfoView.setText(info);
        }
    }

    @Override
    public View createCustomView() {
        // Runs during the base constructor. The two info fields have no initializers, so the
        // values assigned here survive once this class's fields are initialized.
        RelativeLayout layout = (RelativeLayout) inflateView(
                R.layout.manage_app_item_content);
        topInfoView = (TextView) layout.findViewById(R.id.txt_top_info);
        bottomInfoView = (TextView) layout.findViewById(R.id.txt_bottom_info);
        return layout;
    }

    @Override
    public PopupIconMenu createPopup() {
        // Also runs from the base constructor; the returned menu becomes the card's popup, and
        // this item receives its selections.
        popupMenu = new PopupIconMenu(getContext());
        popupMenu.setOnItemSelectedListener(this);
        popupMenu.addItem(R.drawable.ic_detail, R.string.details);
        popupMenu.addItem(R.drawable.ic_popup_manage, R.string.installed_popup_manage);
        popupMenu.addItem(R.drawable.ic_popup_open, R.string.installed_popup_open);
        return popupMenu;
    }

    @Override
    public void onItemSelected(int resId) {
        if (actionListener != null) {
            actionListener.onAction(resId, this);
        }
    }

    @Override
    public Object getSecondaryKey() {
        // A null secondary key leaves the corner badge empty after onBind clears it.
        return null;
    }

    @Override
    public Drawable getDefaultIcon(Object key) {
        // Falls back to the icon the package manager gives for the app's ApplicationInfo, or null
        // when the app data holds none.
        PackageManager pm = getOwner().getPackageManager();
        ApplicationInfo info = ((InstalledApp) getData()).getApplicationInfo();
        return info != null ? info.loadIcon(pm) : null;
    }

    @Override
    public void onBind() {
        // In checkable mode the base onBind is skipped, so no loads are started or cancelled and
        // the stored keys stay as they were.
        if (!checkable) {
            super.onBind();
        } else {
            ((AnimatedIconView) getIconView()).setIconResource((Integer) null);
            ((AnimatedIconView) getIconView()).setForegroundResource(-1);
        }
    }
}
