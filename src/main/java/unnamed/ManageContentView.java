package unnamed;

import android.view.View;

import anzhi.pad.ui.MainActivity;

import java.util.List;

/**
 * The Manage tab: page 0 lists the updates (and the ignored ones), page 1 the installed apps.
 * Both grids sit in a PopupPositioner so their rows can open popup menus.
 */
public class ManageContentView extends AbstractTabPageLayout {
    private static final String[] TITLES = {"Updates", "Installed"};

    private List updates;
    private List ignored;
    private List installed;
    private AppUpdateAdapter updateAdapter;
    private InstalledAppAdapter installedAdapter;
    private boolean paused;

    public ManageContentView(MainActivity activity) {
        super(activity);
    }

    @Override
    public int getPageId() {
        return 0x700000;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }

    @Override
    public int getPageCount() {
        return TITLES.length;
    }

    @Override
    protected boolean isPageReady(int index, View contentView) {
        InstalledAppCache cache = InstalledAppCache.getInstance(getActivity());
        if (index == 0) {
            updates = cache.getVisibleUpdates();
            ignored = cache.getPendingUpdates();
        } else {
            installed = cache.getApps();
        }
        return true;
    }

    @Override
    protected View createPageView(int index) {
        PopupPositioner frame = new PopupPositioner(getActivity());
        if (index == 0) {
            updateAdapter = new AppUpdateAdapter(getActivity(),
                    AppUpdateAdapter.buildSections(getActivity(), null, updates, ignored),
                    frame.getGridView());
            frame.setAdapter(updateAdapter);
            updateAdapter.registerListeners();
        } else {
            installedAdapter = new InstalledAppAdapter(getActivity(), installed, frame.getGridView());
            frame.setAdapter(installedAdapter);
            installedAdapter.registerListeners();
        }
        // The grid pins the header of the section at its top, which the adapter binds.
        SectionListAdapter adapter = index == 0 ? updateAdapter : installedAdapter;
        frame.getGridView().setHeader(adapter.getPinnedHeader().getView());
        frame.getGridView().setSectionIndexer(adapter);
        frame.getGridView().setHeaderListener(adapter);
        // The lists are read again now that the adapter listens, so a load that ended after
        // isPageReady read them is not lost.
        loadPageData(index);
        return frame;
    }

    /**
     * A page shown again reloads its list from the cache.
     */
    @Override
    public void loadPageData(int index) {
        if (index == 0 && updateAdapter != null) {
            updateAdapter.refresh();
        } else if (index == 1 && installedAdapter != null) {
            installedAdapter.onRefresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (paused && updateAdapter != null) {
            updateAdapter.registerListeners();
        }
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        if (updateAdapter != null) {
            updateAdapter.unregisterListeners();
        }
    }
}
