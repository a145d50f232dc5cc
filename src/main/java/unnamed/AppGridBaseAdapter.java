/*
 * Binds AppInfo items into AppDownloadItem grid cells and keeps those cells in step with download
 * and installed-package events. Subclasses supply a subtitle and rank for each position, and may
 * also supply a title, a rating and statistics ids. bindItem uses these to fill each cell's labels
 * and to show or hide them. register2 subscribes the adapter to the download manager and the
 * package cache. notifyLoadStart unsubscribes it and sets pendingRegister, so the next register2
 * also asks the context to notify the adapter. Event callbacks find the held views whose app id or
 * package name matches and post an update for each one to the context.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import anzhi.pad.ui.AppDetailActivity;
import anzhi.pad.ui.TabActivity;

import java.util.List;

public abstract class AppGridBaseAdapter extends PagedListAdapter
    implements TaskListener, ProgressListener, GridItemClickListener, StatusListener, PackageListener2
{
    /**
     * Set by notifyLoadStart and cleared by register2. While it is true, the next register2 also
     * has the context notify this adapter, so cells redraw after the time spent unsubscribed.
     */
    private boolean pendingRegister;

    protected abstract CharSequence getSubtitle(int i, AppInfo appinfo);

    protected abstract int getRank(int i, AppInfo appinfo);


    @Override
    public boolean isSameItem(Object old, Object newItem) {
        return sameApp((AppInfo)old, (AppInfo)newItem);
    }

    public AppGridBaseAdapter(ActivityContext activity, List items, GridView gridView) {
        super(activity, items, gridView);
        pendingRegister = false;
    }
    
    /**
     * Adds this adapter to four listener lists: download tasks, progress ids, package changes and
     * update status. It does not check for an earlier registration, so each call should be paired
     * with notifyLoadStart.
     */
    public void register2() {
        if (pendingRegister) {
            getContext().notifyAdapter(this);
            pendingRegister = false;
        }
        getDownloadManager().addDownloadListener((TaskListener) this);
        getDownloadManager().addIdListener((ProgressListener) this);
        getCache().addPackageListener((PackageListener2) this);
        getCache().addUpdateListener((StatusListener) this);
    }

    /**
     * Removes this adapter from the same four lists that register2 joins. It then marks
     * pendingRegister, so the next register2 also notifies the adapter to redraw.
     */
    public void notifyLoadStart() {
        getDownloadManager().removeDownloadListener((TaskListener) this);
        getDownloadManager().removeIdListener((ProgressListener) this);
        getCache().removePackageListener((PackageListener2) this);
        getCache().removeUpdateListener((StatusListener) this);
        pendingRegister = true;
    }

    public boolean sameApp(AppInfo app1, AppInfo app2) {
        // Compares by id only, so two AppInfo objects with different names but the same id match.
        // A null on either side never matches.
        return app1 != null && app2 != null && app1.getId() == app2.getId();
    }

    @Override
    protected ViewHolder bindView(int position, ViewHolder convertView) {
        AppDownloadItem appDownloadItem = null;
        if(position < 0 || position >= items.size()) {
            return appDownloadItem;
        }
        AppInfo app = (AppInfo)items.get(position);
        if(convertView instanceof AppDownloadItem) {
            appDownloadItem = (AppDownloadItem)convertView;
            appDownloadItem.bind(app);
        } else {
            appDownloadItem = new AppDownloadItem(getContext(), this, app);
            appDownloadItem.setListener(this);
        }
        appDownloadItem.setPosition(position);
        bindItem(position, appDownloadItem, app);
        return appDownloadItem;
    }

    /**
     * The default title is the app name; RankAppGridAdapter prefixes it with the 1-based index.
     */
    protected CharSequence formatTitle(int index, AppInfo app) {
        return app.getName();
    }

    protected Float getRating(int index, AppInfo app) {
        return app.getRating();
    }

    /**
     * Each of the three optional parts shows only when the subclass returns a value for it. A
     * non-null rating shows the rating. A rank above zero shows the bottom-right info, while 0 or
     * a negative rank hides it. A non-null subtitle shows the bottom-left text.
     */
    private void bindItem(int index, AppDownloadItem convertView, AppInfo app) {
        convertView.setTitle(formatTitle(index, app));
        Float rating = getRating(index, app);
        if(rating != null) {
            convertView.setRating(rating.floatValue());
            convertView.setRatingVisible(true);
        } else {
            convertView.setRatingVisible(false);
        }
        int rank = getRank(index, app);
        if(rank > 0) {
            convertView.setSizeText(rank);
            convertView.setBottomRightInfoVisible(true);
        } else {
            convertView.setBottomRightInfoVisible(false);
        }
        CharSequence title = getSubtitle(index, app);
        if(title != null) {
            convertView.setBottomLeftText(title);
            convertView.setBottomLeftInfoVisible(true);
        } else {
            convertView.setBottomLeftInfoVisible(false);
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if(items.size() == 0) {
            return;
        }
        ActivityContext activity = getContext();
        if(position < 0 || position >= items.size() || activity == null) {
            return;
        }
        AppInfo app = (AppInfo)items.get(position);
        // The list position is stored on the app before the availability check, so an unavailable
        // app keeps it as well.
        app.setListPosition(position);
        if(app.isUnavailable()) {
            return;
        } else {
            NavigationPath.append2(getPageStatId());
            if(activity instanceof TabActivity) {
                ((TabActivity)activity).openAppDetail(app);
            } else {
                Intent intent = new Intent(getContext(), AppDetailActivity.class);
                intent.putExtra("EXTRA_DATA", app);
                getContext().startActivity(intent);
            }
            return;
        }
    }

    @Override
    public void onAppActionClick(AppItemView convertView) {
        if(!(convertView instanceof AppDownloadItem)) {
            return;
        }
        AppDownloadItem downloadItem = (AppDownloadItem)convertView;
        AppInfo app = (AppInfo)downloadItem.getData();
        long appId = app.getId();
        switch(downloadItem.getState()) {
            case 0:
                NavigationPath.append2(getItemStatId(downloadItem.getState()));
                app.setListPosition(convertView.getPosition());
                getDownloadManager().download(getContext(), app);
                break;

            case 5:
                NavigationPath.append2(getItemStatId(downloadItem.getState()));
                app.setListPosition(convertView.getPosition());
                getDownloadManager().download(getContext(), app);
                break;

            case 8:
                NavigationPath.append2(getItemStatId(downloadItem.getState()));
                app.setListPosition(convertView.getPosition());
                getDownloadManager().startDownloadById(getContext(), appId);
                break;

            case 2:
                getDownloadManager().cancelById(appId);
                break;

            case 1:
                getDownloadManager().pauseById(appId);
                break;

            case 7:
                getDownloadManager().pauseById(appId);
                break;

            case 6:
                getDownloadManager().resumeByIdState3(appId);
                break;

            case 9:
                getDownloadManager().installById(appId, false, false);
                break;

            case 4:
                getContext().launchApp(app.getPackageName());
                break;
        }
    }

    private void refreshItemById(long appId) {
        refreshItemById(appId, null);
    }

    /**
     * Scans the held views and posts an ItemRefreshByIdTask for each AppDownloadItem whose app id
     * matches, so several cells for one app all refresh. Posting hands the state update to the
     * context rather than running it inline. An IndexOutOfBoundsException from the holder list is
     * logged and ends the scan.
     */
    private void refreshItemById(long appId, Integer position) {
        try {
            List holders = getHolders();
            for (int index = 0; index < holders.size(); index++) {
                ViewHolder holder = (ViewHolder) holders.get(index);
                if (!(holder instanceof AppDownloadItem)) {
                    continue;
                }
                AppDownloadItem item = (AppDownloadItem) holder;
                AppInfo app = (AppInfo) item.getData();
                if (appId == app.getId()) {
                    getContext().post(new ItemRefreshByIdTask(this, item, position));
                }
            }

        } catch (IndexOutOfBoundsException e) {
            Logger.error(e);
        }
    }

    private void refreshItemByName(String packageName) {
        refreshItemByName(packageName, null);
    }

    /**
     * Performs the same scan as the id version but matches on package name, for events that carry
     * a package instead of an id. A null name does nothing.
     */
    private void refreshItemByName(String packageName, Integer position) {
        if (packageName != null) {
            try {
                List holders = getHolders();
                for (int index = 0; index < holders.size(); index++) {
                    ViewHolder holder = (ViewHolder) holders.get(index);
                    if (!(holder instanceof AppDownloadItem)) {
                        continue;
                    }
                    AppDownloadItem item = (AppDownloadItem) holder;
                    AppInfo app = (AppInfo) item.getData();
                    if (packageName.equals(app.getPackageName())) {
                        getContext().post(new ItemRefreshByNameTask(this, item, position));
                    }
                }

            } catch (IndexOutOfBoundsException e) {
                Logger.error(e);
            }
        }
    }

    @Override
    public void onTask(DownloadTask task) {
        refreshItemById(task.getId());
    }

    @Override
    public void onIdsLimit(long appIds[], int pageIndex) {
        if(appIds.length == 1) {
            refreshItemById(appIds[0]);
        } else {
            register();
        }
    }

    @Override
    public void onRange(long appId, int pos, int totalRange) {
        refreshItemById(appId);
    }

    @Override
    public void onIds(long appIds[]) {
        register();
    }

    @Override
    public void onPackageInfo(PackageInfo info, boolean added) {
        refreshItemByName(info.packageName);
    }

    @Override
    public void onPackageName(String packageName, boolean added) {
        refreshItemByName(packageName);
    }

    @Override
    public void onItemChanged(int count, int delta, String action) {
        register();
    }

    @Override
    public void onDownloadCountChanged(int downloadCount) {
    }

    @Override
    public void onDone(long appId) {
        refreshItemById(appId);
    }

    @Override
    public void onDoneWithFlag(long appId, boolean flag) {
        if(!flag) {
            refreshItemById(appId);
        }
    }

    @Override
    public void onFailed(long appId) {
        refreshItemById(appId);
    }

    /**
     * Both statistic ids default to 0; RankAppGridAdapter overrides them according to its period.
     */
    protected int getPageStatId() {
        return 0;
    }

    protected int getItemStatId(int index) {
        return 0;
    }

}
