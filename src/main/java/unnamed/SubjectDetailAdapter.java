/*
 * A two-column grid of the apps in one subject, with a subject header above them. Positions 0 and
 * 1 are reserved: 0 holds the header view, laid out at the grid's full width, and 1 holds an empty
 * spacer of the header's height in the second cell of the first row. So list position p shows the
 * superclass's item p-2, and counts, view types, items and clicks are all shifted by two. The
 * header strings come from setHeaderData and are kept so HeaderRefreshObserver can reapply them
 * after each data change. The cover image reaches the header through this class's IconStore
 * methods. The footer moves between loading, failed and hidden states through the
 * PagedListListener callbacks and the posted spinner tasks.
 */
package unnamed;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import anzhi.pad.R;

import java.util.List;

public class SubjectDetailAdapter extends AppGridBaseAdapter implements
        IconStore, PagedListListener {

    public SubjectDetailAdapter(ActivityContext context, List list,
            PinnedHeaderGridView config, long subjectId, int requestId,
            String subjectName) {
        super(context, list, config);
        // Two columns matter for the layout below: the header and the spacer together fill the
        // first row.
        config.setNumColumns(2);
        int padding = context.getDimensionPx(R.dimen.subject_detail_padding);
        config.setPadding(padding, padding, padding, padding);
        this.subjectId = subjectId;
        sortType = requestId;
        headerLoader = ImageLoader.getInstance(context);
        headerView = createHeaderView();
        setListener(this);
        this.subjectName = subjectName;
        // Registered so that each data change rewrites the header from headerArgs.
        registerDataSetObserver(new HeaderRefreshObserver(this));
    }

    /**
     * Expects exactly five strings in this order: title, browse text, update time (placed into a
     * formatted string), source, and the cover image address, which goes to headerLoader with this
     * adapter as the icon store. Any other length is only logged, but headerArgs still keeps it,
     * so HeaderRefreshObserver logs again on each change. A null array is stored too, and the
     * observer then skips it.
     */
    public void setHeaderData(String[] args) {
        this.headerArgs = args;
        if (args != null && args.length == 5) {
            titleView.setText(args[0]);
            browseView.setText(args[1]);
            updateTimeView.setText(getContext().getString(R.string.subject_detail_update_time, args[2]));
            sourceView.setText(args[3]);
            headerLoader.load(args[4], this);
        } else {
            Logger.error("SubjectAppListAdapter setupHeaderView args error");
        }
    }

    @Override
    protected int getPageStatId() {
        return 0x210001;
    }

    @Override
    protected CharSequence getSubtitle(int i, AppInfo app) {
        return app.getSummary();
    }

    @Override
    protected int getRank(int i, AppInfo app) {
        return app.getWeight();
    }

    @Override
    protected int getItemStatId(int position) {
        int statId;
        switch(position) {
        case 0:
            statId = 0x210002;
            break;
        case 5:
            statId = 0x210003;
            break;
        case 8:
            statId = 0x210004;
            break;
        default:
            statId = 0;
            break;
        }
        return statId;
    }

    @Override
    protected int fetchPage(List list, int i, int j) {
        String info[] = new String[5];
        SoftSubjectAllList softsuballlist = new SoftSubjectAllList(getContext());
        softsuballlist.setPath(subjectName);
        // i is the row offset and j the page size. The subject id and sort type go in as
        // parameters and the subject name as the path; the sort type is narrowed to int. The
        // request's status is returned.
        return softsuballlist
                .setParams(Integer.valueOf(i), Integer.valueOf(j), Long.valueOf(subjectId),
                        Integer.valueOf((int) sortType)).setResponseParams(list, info).execute();
    }

    @Override
    public Drawable getIcon(Object obj) {
        // While isImageLoadEnabled is false no cached drawable is returned, so the cover stays
        // empty.
        return !isImageLoadEnabled() ? null : DrawableCache.get(obj);
    }

    public boolean isImageLoadEnabled() {
        return SettingsStore.getInstance(getContext()).isNotLowFlowMode();
    }

    @Override
    public Drawable getDefaultIcon(Object obj) {
        // The key is the image address. Its hashCode, as text, names the cache entry, and the
        // address is fetched only when the cache has nothing under that name.
        String s = String.valueOf(obj.hashCode());
        Drawable drawable = ImageLoader.loadFromCache(getContext(), s, false);
        if (drawable == null)
            drawable = ImageLoader.loadFromUrl(getContext(), s, (String) obj, false);
        return drawable;
    }

    @Override
    public boolean hasIcon(Object obj) {
        // Clears the old cover before a new one arrives. The return value tells whether images may
        // be loaded at all.
        coverView.setForeground(null);
        return isImageLoadEnabled();
    }

    @Override
    public void setIcon(Object obj, Drawable drawable) {
        // Caches the drawable under its key and shows it as the cover's foreground.
        DrawableCache.put(obj, drawable);
        DrawableCache.removeFromCache(drawable);
        coverView.setForeground(drawable);
    }

    /**
     * Builds the header: a row with the framed cover and a text column of title, browse, update
     * time and source, followed by a one-pixel divider. Orientation 1 is vertical and 0
     * horizontal, gravity 16 centers vertically, and text size unit 0 is pixels.
     */
    private View createHeaderView() {
        LinearLayout header = new LinearLayout(getContext());
        header.setOrientation(1);
        int padding = getContext().getDimensionPx(R.dimen.subject_detail_padding);
        header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout linearLayout1 = new LinearLayout(getContext());
        linearLayout1.setGravity(16);
        linearLayout1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout1.setOrientation(0);
        header.addView(linearLayout1);
        LinearLayout linearLayout2 = new LinearLayout(getContext());
        linearLayout2.setBackgroundResource(R.drawable.bg_list_normal);
        int iconSize[] = computeIconSize();
        linearLayout2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        coverView = new AppIconView(getContext());
        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
                iconSize[0], iconSize[1]);
        int iconPadding = getContext().getDimensionPx(R.dimen.subject_detail_icon_padding);
        layoutparams.setMargins(iconPadding, iconPadding, iconPadding, iconPadding);
        linearLayout2.addView(coverView, layoutparams);
        linearLayout1.addView(linearLayout2);
        int itemPaddingTop = getContext().getDimensionPx(R.dimen.subject_detail_info_item_padding_top);
        LinearLayout linearlayout3 = new LinearLayout(getContext());
        linearlayout3.setPadding(padding, 0, 0, 0);
        linearlayout3.setOrientation(1);
        // Width 0 with weight 1 lets the text column take all the width left beside the cover.
        linearLayout1.addView(linearlayout3, new LinearLayout.LayoutParams(0,
                -2, 1.0F));
        titleView = new TextView(getContext());
        titleView.setTextSize(0, getContext().getDimensionPx(
                R.dimen.subject_detail_title_font_size));
        titleView.setTextColor(getContext().getColorById(
                R.color.subject_detail_title_font));
        titleView.setText("\u6807\u9898");
        LinearLayout.LayoutParams layoutparams3 = new LinearLayout.LayoutParams(
                -1, -2);
        linearlayout3.addView(titleView, layoutparams3);
        browseView = new TextView(getContext());
        browseView.setTextSize(0, getContext().getDimensionPx(
                R.dimen.subject_detail_info_font_size));
        browseView.setTextColor(getContext().getColorById(
                R.color.subject_detail_info_font));
        browseView.setCompoundDrawablePadding(10);
        browseView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_browse, 0, 0, 0);
        LinearLayout.LayoutParams layoutparams4 = new LinearLayout.LayoutParams(
                -1, -2);
        layoutparams4.setMargins(0, itemPaddingTop, 0, 0);
        linearlayout3.addView(browseView, layoutparams4);
        updateTimeView = new TextView(getContext());
        updateTimeView.setTextSize(0, getContext().getDimensionPx(
                R.dimen.subject_detail_info_font_size));
        updateTimeView.setTextColor(getContext().getColorById(
                R.color.subject_detail_info_font));
        LinearLayout.LayoutParams layoutparams5 = new LinearLayout.LayoutParams(
                -1, -2);
        layoutparams5.setMargins(0, itemPaddingTop, 0, 0);
        linearlayout3.addView(updateTimeView, layoutparams5);
        sourceView = new TextView(getContext());
        sourceView.setTextSize(0, getContext().getDimensionPx(
                R.dimen.subject_detail_info_font_size));
        sourceView.setTextColor(getContext().getColorById(
                R.color.subject_detail_info_font));
        sourceView.setPadding(0, 0, 35, 0);
        LinearLayout.LayoutParams layoutparams6 = new LinearLayout.LayoutParams(
                -2, -2);
        layoutparams6.setMargins(0, itemPaddingTop, 0, 0);
        linearlayout3.addView(sourceView, layoutparams6);
        View view = new View(getContext());
        view.setBackgroundColor(getContext().getColorById(
                R.color.subject_detail_divider));
        LinearLayout.LayoutParams layoutparams7 = new LinearLayout.LayoutParams(
                -1, 1);
        layoutparams7.setMargins(0, padding, 0, 0);
        // Index -1 appends the divider after the row.
        header.addView(view, -1, layoutparams7);
        return header;
    }

    /**
     * Cover width is the screen width minus the tab bar, (columns + 1) grid paddings and two item
     * paddings per column, all divided by the column count; height is width divided by
     * SubjectItem.aspectRatio. Example: width 1280, tab bar 80, 3 columns, grid padding 10 and
     * item padding 5 give (1280 - 80 - (40 + 30)) / 3 = 376.
     */
    private int[] computeIconSize() {
        int i = getContext().getDimensionPx(R.dimen.tab_bar_width);
        int[] screenSize = HardwareInfo.getScreenSize(getContext());
        int j = (screenSize[0] - i - ((GridTabPage.PAGE_COLUMNS + 1)
                * getContext().getDimensionPx(R.dimen.grd_content_padding) + GridTabPage.PAGE_COLUMNS * 2
                * getContext().getDimensionPx(R.dimen.subject_item_padding)))
                / GridTabPage.PAGE_COLUMNS;
        return new int[] {
                j, (int) (j / SubjectItem.aspectRatio)
        };
    }

    @Override
    protected View getItemView(int i, View view, ViewGroup viewgroup) {
        View view1 = view;
        // The header is one shared view, resized on each call to the parent's measured width. The
        // spacer is built only when no view is given for reuse.
        int j = viewgroup.getMeasuredWidth();
        if (getItemViewType2(i) == 2) {
            AbsListView.LayoutParams layoutparams = new AbsListView.LayoutParams(
                    j, -2);
            headerView.setLayoutParams(layoutparams);
            view1 = headerView;
        } else if (getItemViewType2(i) == 3) {
            if (view1 == null) {
                view1 = new View(getContext());
                AbsListView.LayoutParams layoutparams1 = new AbsListView.LayoutParams(
                        0, headerView.getHeight());
                view1.setLayoutParams(layoutparams1);
            }
        } else {
            // Shifted by two so the superclass sees its own index; for example, position 5 shows
            // item 3.
            view1 = super.getItemView(i - 2, view1, viewgroup);
        }
        return view1;
    }

    @Override
    public Object getItem(int i) {
        Object obj = null;
        // Positions 0 and 1 have no backing item and return null.
        if (i >= 2) {
            obj = super.getItem(i - 2);
        }
        return obj;
    }

    @Override
    public int getTotalCount() {
        // Adds two to the superclass count for the header and the spacer. getItemTypeCount adds
        // their two view types in the same way.
        return super.getTotalCount() + 2;
    }

    @Override
    protected int getItemTypeCount() {
        return 2 + super.getItemTypeCount();
    }

    @Override
    protected int getItemViewType2(int i) {
        byte viewType;
        // 2 is the header, 3 the spacer and 1 every app cell.
        if (i == 0) {
            viewType = 2;
        } else if (i == 1) {
            viewType = 3;
        } else {
            viewType = 1;
        }

        return viewType;
    }

    @Override
    public void onItemClick(AdapterView adapterview, View view, int i, long l) {
        // Clicks on the header or spacer are ignored; all others are passed on with the index
        // shifted by two.
        if (i >= 2)
            super.onItemClick(adapterview, view, i - 2, l);
    }

    /**
     * These three setters do nothing until the footer exists. Visibility 0 is VISIBLE and 8 is
     * GONE.
     */
    void setFooterVisible(boolean flag) {
        if (loadingFooter != null)
            loadingFooter.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    void setLoadingVisible(boolean flag) {
        if (loadingFooter != null) {
            View view = loadingView;
            byte visibility;
            if (flag)
                visibility = 0;
            else
                visibility = 8;
            view.setVisibility(visibility);
        }
    }

    void setFailedVisible(boolean flag) {
        if (loadingFooter != null) {
            View view = failedView;
            byte visibility;
            if (flag)
                visibility = 0;
            else
                visibility = 8;
            view.setVisibility(visibility);
        }
    }

    @Override
    public View getFooterView(int position, View convertView, ViewGroup parent) {
        if (loadingFooter == null)
            createFooterView();
        return loadingFooter;
    }

    /**
     * Inflates the footer once. The spinner is kept as spinnerAnimation only when its drawable is
     * an AnimationDrawable; otherwise the spinner tasks do nothing. Retry clicks lead to onFinish.
     */
    private View createFooterView() {
        loadingFooter = getContext().inflate(
                R.layout.app_list_load_more_item);
        Drawable drawable = getContext().getDrawableById(
                R.drawable.spinner);
        ImageView loadingImage = (ImageView) loadingFooter.findViewById(R.id.loading_image);
        if (drawable != null)
            loadingImage.setBackgroundDrawable(drawable);
        loadingView = loadingFooter.findViewById(R.id.loading);
        failedView = loadingFooter.findViewById(R.id.load_failed);
        retryView = loadingFooter.findViewById(R.id.load_retry);
        retryView.setOnClickListener(new ReloadClickListener(this));
        if (drawable instanceof AnimationDrawable)
            spinnerAnimation = (AnimationDrawable) drawable;
        return loadingFooter;
    }

    @Override
    protected void onFinish() {
        // Puts the footer into its loading state before the superclass continues.
        setFooterVisible(true);
        setLoadingVisible(true);
        setFailedVisible(false);
        // The spinner starts 100 ms later, from a posted task rather than directly.
        getContext().postToUiDelayed(new StartSpinnerTask(this), 100L);
        super.onFinish();
    }

    @Override
    public void onLoadStart() {
        setFooterVisible(true);
        setLoadingVisible(true);
        setFailedVisible(false);
        getContext().postToUiDelayed(new StartLoadingTask(this), 100L);
    }

    @Override
    public void onLoadEnd() {
        // Stops the spinner, then hides the whole footer from a task run on the UI thread.
        if (spinnerAnimation != null)
            spinnerAnimation.stop();
        getContext().postToUi(new ResetStateTask(this));
    }

    @Override
    public void onLoadComplete() {
        // Leaves the footer showing the failed view with the spinner stopped; its retry control
        // leads back to onFinish.
        if (spinnerAnimation != null)
            spinnerAnimation.stop();
        setFooterVisible(true);
        setFailedVisible(true);
        setLoadingVisible(false);
    }

    /**
     * The last strings passed to setHeaderData, read by HeaderRefreshObserver.
     */
    String[] headerArgs;
    private View loadingFooter;
    private View loadingView;
    private View failedView;
    private View retryView;
    /**
     * Package-visible so the posted spinner tasks can start it. It is null when the spinner
     * drawable is not animated.
     */
    AnimationDrawable spinnerAnimation;
    private long subjectId;
    private long sortType;
    private View headerView;
    private TextView titleView;
    private TextView browseView;
    private TextView updateTimeView;
    private TextView sourceView;
    private AppIconView coverView;
    private ImageLoader headerLoader;
    private String subjectName;

}
