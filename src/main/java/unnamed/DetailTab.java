/*
 * Base for one tab of the app detail view. It keeps the host view, the app data and the tab's
 * index, and reaches the activity and this tab's page view through the host. Subclasses supply the
 * title and layout resources, view creation, path matching and the show, hide, refresh and
 * lifecycle hooks.
 */
package unnamed;

import android.view.View;

import anzhi.pad.ui.AppDetailActivity;

public abstract class DetailTab {

    private AppDetailTabView host;
    private AppInfo data;
    private int tabIndex;

    public DetailTab(AppDetailTabView host, AppInfo data, int tabIndex) {
        this.host = host;
        this.data = data;
        this.tabIndex = tabIndex;
        // init runs inside this constructor, so a subclass's init runs before that subclass's own
        // field initializers and constructor body.
        this.init();

    }

    public AppDetailTabView getHost() {
        return this.host;
    }

    public AppDetailActivity getActivity() {
        return this.host.getActivity();
    }

    public AppInfo getData() {
        return this.data;
    }

    public ListLoadMoreView getTabView() {
        // The page view is looked up from the host by index on each call.
        return this.host.getPageView(this.tabIndex);
    }

    public boolean isEnabled() {
        return true;
    }

    public abstract void init();
    public abstract int getTitleRes();

    public abstract int getLayoutRes();

    public abstract View createView();
    public abstract boolean matches(String path);
    public abstract void onResume();
    public abstract void onPause();
    public abstract void onShow();
    public abstract void onHide();
    public abstract void onRefresh();

}
