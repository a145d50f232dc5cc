package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import anzhi.pad.ui.AppPageListActivity;

/**
 * Once the navigation bar is laid out, scrolls it so the tab opened from the category list is in
 * view, then removes itself.
 */
public class ScrollToPositionListener implements ViewTreeObserver.OnPreDrawListener {
    final TabBar2 tabBar;
    final int tabIndex;
    final ScrollView scrollView;

    public ScrollToPositionListener(AppPageListActivity activity, TabBar2 tabBar, int tabIndex,
            ScrollView scrollView) {
        this.tabBar = tabBar;
        this.tabIndex = tabIndex;
        this.scrollView = scrollView;
    }

    @Override
    public boolean onPreDraw() {
        tabBar.getViewTreeObserver().removeOnPreDrawListener(this);
        View tab = tabBar.getTab(tabIndex);
        if (tab != null) {
            scrollView.scrollTo(0, Math.max(0, tab.getTop() - scrollView.getHeight() / 2 + tab.getHeight() / 2));
        }
        return true;
    }
}
