/*
 * Builds and fills an app's detail tab: a description with an optional changelog, a screenshot
 * strip, download and same-author sections, and a permissions grid. init inflates the layout
 * inside a MeasuredScrollView and must run first, since createView returns that container and the
 * other methods use the views it finds. matches loads the app details into getData() and tracker,
 * and on 404 or 410 hands ShowNotFoundTask to runOnUi. onShow then adds the sections, and
 * refreshContent redraws the text and screenshots from the data. The description's Boolean tag
 * records whether it is expanded, and toggleDescription flips it.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import anzhi.pad.R;
import anzhi.pad.ui.widget.MarketGridView;

import java.util.ArrayList;
import java.util.List;

public class DetailPage extends DetailTab
        implements View.OnClickListener {
    FrameLayout downloadFrame;
    RelativeLayout downloadLayout;
    TextView descriptionText;
    ImageView descriptionExpand;
    MarketGridView otherGrid;
    DetailOtherAppsAdapter otherAdapter;
    MarketGridView sameAuthorGrid;
    DetailOtherAppsAdapter sameAuthorAdapter;
    ScrollView scrollContainer;
    private HorizontalScrollView screenScroll;
    private LinearLayout screenContainer;
    private List screenViews;
    private FrameLayout permissionFrame;
    ImageView permissionExpand;
    /**
     * Stays true unless cacheFlags finds the package in InstalledAppCache, in which case it takes
     * hasLauncher's answer.
     */
    private boolean cachedFlag = true;
    List otherItems;
    List sameAuthorItems;
    RelativeLayout permissionLayout;
    MarketGridView permissionGrid;
    PermissionListAdapter permissionAdapter;
    RelativeLayout sameAuthorLayout;
    FrameLayout sameAuthorFrame;
    String keyword;
    private RelativeLayout descriptionLayout;
    /**
     * Passed to SoftDetailRequest as a response target along with getData().
     */
    StateHolder tracker = new StateHolder();

    public DetailPage(AppDetailTabView tabView, AppInfo appInfo, int index) {
        super(tabView, appInfo, index);
    }

    @Override
    public View createView() {
        this.scrollContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return this.scrollContainer;
    }

    @Override
    public void init() {
        this.scrollContainer = new MeasuredScrollView(this, getActivity());
        this.scrollContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.scrollContainer.setFadingEdgeLength(0);
        this.scrollContainer.setHorizontalScrollBarEnabled(false);
        this.scrollContainer.setVerticalScrollBarEnabled(true);
        RelativeLayout content = (RelativeLayout) getActivity().inflateLayout(R.layout.detail_introduction);
        this.descriptionLayout = ((RelativeLayout) content.findViewById(R.id.description_layout));
        this.descriptionText = ((TextView) content.findViewById(R.id.description_txt));
        // Collapsed by default, with five lines and tag false; toggleDescription switches between
        // this and unlimited lines.
        this.descriptionText.setMaxLines(5);
        this.descriptionText.setTag(Boolean.valueOf(false));
        this.descriptionExpand = ((ImageView) content.findViewById(R.id.description_expand));
        this.descriptionLayout.setOnClickListener(this);
        this.screenScroll = ((HorizontalScrollView) content.findViewById(R.id.screen_layout));
        this.screenScroll.setHorizontalScrollBarEnabled(false);
        this.screenContainer = new LinearLayout(getActivity());
        this.screenContainer.setOrientation(0);
        // The strip is registered with the host, and its horizontal LinearLayout holds one view
        // per screenshot.
        getHost().registerScrollView(this.screenScroll);
        ViewGroup.LayoutParams screenParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.screenScroll.addView(this.screenContainer, screenParams);
        this.downloadFrame = ((FrameLayout) content.findViewById(R.id.user_download_fl));
        this.downloadLayout = ((RelativeLayout) content.findViewById(R.id.user_download_layout));
        this.sameAuthorFrame = ((FrameLayout) content.findViewById(R.id.same_author_fl));
        this.sameAuthorLayout = ((RelativeLayout) content.findViewById(R.id.same_author_layout));
        this.permissionLayout = ((RelativeLayout) content.findViewById(R.id.permission_layout));
        this.permissionFrame = ((FrameLayout) content.findViewById(R.id.permission_fl));
        this.permissionExpand = ((ImageView) content.findViewById(R.id.permission_expand));
        // Permission expand state starts false, the same Boolean-tag convention as the
        // description.
        this.permissionExpand.setTag(Boolean.valueOf(false));
        this.scrollContainer.addView(content);
        // Fills the description and screenshots right away from whatever data is already present.
        refreshContent();
    }

    private void addScreenshots() {
        if (this.screenContainer == null)
            return;
        // The strip is cleared on every call, so views are re-added from scratch while the loader
        // objects are kept.
        this.screenContainer.removeAllViews();
        AppInfo appInfo = getData();
        if (appInfo == null)
            return;
        List screenshots = appInfo.getScreenshots();
        if ((screenshots != null) && (screenshots.size() > 0)) {
            int count = screenshots.size();
            List largeScreenshots = appInfo.getLargeScreenshots();
            String[] urls = new String[count];
            String[] largeUrls = new String[count];
            // Large URLs fall back to the normal URL at the same index when the large list is
            // absent or empty.
            for (int j = 0; j < count; j++) {
                urls[j] = ((String) screenshots.get(j));
                if ((largeScreenshots != null) && (largeScreenshots.size() > 0))
                    largeUrls[j] = ((String) largeScreenshots.get(j));
                else
                    largeUrls[j] = ((String) screenshots.get(j));
            }
            if (this.screenViews == null)
                this.screenViews = new ArrayList();
            // Loaders are reused by index and new ones made only past the cached count: with 2
            // cached and 3 screenshots, loaders 0 and 1 get setData, and loader 2 is created and
            // kept for later calls.
            int loaderCount = this.screenViews.size();
            for (int m = 0; m < count; m++) {
                String url = (String) screenshots.get(m);
                DetailTabLoader loader;
                if (m < loaderCount) {
                    loader = (DetailTabLoader) this.screenViews.get(m);
                    loader.setData(url);
                } else {
                    loader = new DetailTabLoader(this, getActivity(), url);
                    this.screenViews.add(loader);
                }
                loader.setPosition(m);
                loader.onBind();
                // Each item is 183 by 310 dp; every item after the first gets a 26 dp left margin,
                // so the first sits flush.
                LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(getActivity().dpToPx(183.0F), getActivity().dpToPx(310.0F));
                if (m != 0)
                    itemParams.setMargins(getActivity().dpToPx(26.0F), 0, 0, 0);
                this.screenContainer.addView(loader.getView(), itemParams);
            }
            // The strip is made visible only here; with no screenshots its visibility is left as
            // it was.
            this.screenScroll.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean matches(String keyword) {
        if (getData() == null) {
            return false;
        }
        this.keyword = keyword;
        boolean success = false;
        // Requested with the app's id, package name, channel and source; the response fills
        // getData() and tracker, and DetailRefreshListener receives the refresh callbacks.
        SoftDetailRequest request = new SoftDetailRequest(getActivity(), getData().getSource());
        request.setParams(Long.valueOf(getData().getId()), getData().getPackageName(),
                Integer.valueOf(1), Integer.valueOf(getData().getChannel()));
        request.setResponseParams(getData(), this.tracker);
        request.setListener(new DetailRefreshListener(this));
        request.setPath(this.keyword);
        int status = request.execute();
        // 410 and 404 mean the app is not (or no longer) listed
        if ((status == 410) || (status == 404))
            getActivity().runOnUi(new ShowNotFoundTask(this));
        else if (!BaseRequest.isErrorStatus(status)) {
            // Launcher state is cached only after a non-error status; a not-found status returns
            // false without it.
            cacheFlags();
            success = true;
        }
        return success;
    }

    private void cacheFlags() {
        if (InstalledAppCache.getInstance((Context) getActivity()).isCached(getData().getPackageName()))
            this.cachedFlag = InstalledAppCache.getInstance((Context) getActivity()).hasLauncher(getData().getPackageName());
    }

    @Override
    public void onShow() {
        // The app-info refresh goes through runOnUi, then the download, same-author and permission
        // sections are added and the content redrawn.
        getActivity().runOnUi(new ReloadTask(this));
        addDownloads();
        addSameAuthor();
        addPermissions();
        refreshContent();
    }

    public void refreshContent() {
        AppInfo appInfo = getData();
        // With no data nothing is redrawn, not even the screenshots.
        if (appInfo == null) return;

        if (this.descriptionText != null) {
            StringBuilder builder = new StringBuilder();
            // The changelog is shown only when an older version is installed
            if ((!TextUtils.isEmpty(appInfo.getChangeLog())) && (!"null".equals(appInfo.getChangeLog()))) {
                String packageName = getData().getPackageName();
                int versionCode = getData().getVersionCode();
                Integer installedVersion = InstalledAppCache.getInstance((Context) getActivity()).getVersionCode(packageName);
                if ((installedVersion != null) && (versionCode > installedVersion.intValue())) {
                    // The changelog block comes first, followed by a blank line before the
                    // description heading.
                    builder.append("新版特性：\r\n");
                    builder.append(appInfo.getChangeLog());
                    builder.append("\r\n\r\n");
                }
            }
            if (!TextUtils.isEmpty(appInfo.getDescription())) {
                builder.append("软件说明：\r\n");
                builder.append(appInfo.getDescription());
            }
            this.descriptionText.setText(builder.toString());
        }
        // Posted so the line count is read after the new text has been laid out, since
        // getLineCount reflects the current layout.
        this.descriptionText.post(new DescriptionLayoutTask(this));
        addScreenshots();
    }

    public void recycleScreens() {
        // Clears each loader's drawable on hide; onPause later calls onBind on each loader again.
        if ((this.screenViews != null) && (this.screenViews.size() > 0)) {
            int count = this.screenViews.size();
            for (int j = 0; j < count; j++)
                ((DetailTabLoader) this.screenViews.get(j)).setIconDrawable(null);
        }
    }

    private void addSameAuthor() {
        // Each call adds a new section view to the frame and starts its load.
        StateLayout sameAuthorView = new SameAuthorView(this, getActivity());
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.sameAuthorFrame.addView(sameAuthorView, frameParams);
        sameAuthorView.load();
    }

    private void addDownloads() {
        StateLayout downloadSection = new DetailGridSection(this, getActivity());
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.downloadFrame.addView(downloadSection, frameParams);
        downloadSection.load();
    }

    private void addPermissions() {
        List permissions = getData().getPermissions();
        if ((permissions != null) && (permissions.size() > 0)) {
            this.permissionLayout.setVisibility(View.VISIBLE);
            int count = permissions.size();
            int rows;
            // Rows are the permission count divided by three, rounded up: 7 permissions give 7 / 3
            // = 2 remainder 1, so 3 rows.
            if (count % 3 == 0)
                rows = count / 3;
            else
                rows = count / 3 + 1;

            int padding = getActivity().getResources().getDimensionPixelSize(R.dimen.grd_content_padding);
            int rowHeight = getActivity().dpToPx(50.0F);
            // Only more than two rows need expanding; ExpandToggleListener receives the row count,
            // row height and padding.
            if (rows > 2) {
                this.permissionExpand.setVisibility(View.VISIBLE);
                this.permissionLayout.setOnClickListener(new ExpandToggleListener(this, rows, rowHeight, padding));
            } else {
                this.permissionExpand.setVisibility(View.GONE);
            }
            this.permissionGrid = MarketGridView.inflate(getActivity());
            this.permissionGrid.setVerticalScrollBarEnabled(false);
            this.permissionGrid.setPadding(padding, padding, padding, padding);
            this.permissionGrid.setNumColumns(3);
            this.permissionAdapter = new PermissionListAdapter(this, permissions);
            this.permissionGrid.setAdapter(this.permissionAdapter);
            // The grid is disabled and not clickable; the only click handler set here is on
            // permissionLayout.
            this.permissionGrid.setEnabled(false);
            this.permissionGrid.setClickable(false);
            // Collapsed, the grid shows at most two rows
            int height;
            // With padding p and row height r = 50 dp, two or more rows give 2r + 3p, so a 3-row
            // list starts by showing only two rows; one row gives r + 2p.
            if (rows > 1)
                height = rowHeight * 2 + padding * 3;
            else
                height = padding * 2 + rowHeight;

            ViewGroup.LayoutParams gridParams = new ViewGroup.LayoutParams(-1, height);
            this.permissionFrame.addView(this.permissionGrid, gridParams);
        } else {
            this.permissionLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
        // On pause, both adapters are notified and each screenshot loader is re-bound, skipping
        // null entries.
        if (this.sameAuthorAdapter != null)
            this.sameAuthorAdapter.notifyDataSetChanged();
        if (this.otherAdapter != null)
            this.otherAdapter.notifyDataSetChanged();
        if (this.screenViews != null)
            for (int i = 0; i < this.screenViews.size(); i++) {
                DetailTabLoader loader = (DetailTabLoader) this.screenViews.get(i);
                if (loader != null)
                    loader.onBind();
            }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onHide() {
        recycleScreens();
    }

    @Override
    public int getTitleRes() {
        return 9437185;
    }

    @Override
    public int getLayoutRes() {
        return 9502720;
    }

    @Override
    public void onClick(View view) {
        // Only the description layout is wired to this listener here, so other ids fall through.
        switch (view.getId()) {
            case R.id.description_layout:
                toggleDescription();
                break;
            default:
                break;
        }
    }

    private void toggleDescription() {
        // Tag true means expanded: expanding lifts the line limit to Integer.MAX_VALUE and swaps
        // in the collapse icon; collapsing restores five lines.
        if (((Boolean) this.descriptionText.getTag()).booleanValue()) {
            this.descriptionText.setMaxLines(5);
            this.descriptionExpand.setImageResource(R.drawable.ic_expand);
            this.descriptionText.setTag(Boolean.valueOf(false));
        } else {
            this.descriptionText.setMaxLines(2147483647);
            this.descriptionExpand.setImageResource(R.drawable.ic_collapse);
            this.descriptionText.setTag(Boolean.valueOf(true));
        }
    }
}
