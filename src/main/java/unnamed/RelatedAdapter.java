/*
 * Adapts an app's history versions to a grid, with an optional header view and labels that tell
 * same-named versions apart. Items come from the list given at construction and from fetchPage,
 * which runs a history request for each further page and appends labels for what it fetched;
 * getTitle reads those labels by position. When a header is set, the header and a spacer take
 * positions 0 and 1, and getItem and buildView shift item positions down by two. After onFinish,
 * the next fetchPage leaves out the query path once.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;

import anzhi.pad.R;

import java.util.ArrayList;
import java.util.List;

class RelatedAdapter extends AppGridBaseAdapter {
    final DetailListFragment owner;
    private View header;
    private List versionLabels;
    /**
     * Set by onFinish and cleared by the next fetchPage, which then sends no path; every other
     * fetch sends the owner's query.
     */
    private boolean skipNextQuery;

    public RelatedAdapter(DetailListFragment fragment, ActivityContext context, List list, GridView gridView) {
        super(context, list, gridView);
        this.owner = fragment;
        // versionLabels lines up with data positions by index. applyLabels appends to it.
        this.versionLabels = new ArrayList(24);
        this.skipNextQuery = false;
        // Labels for the initial items are computed here, so they precede any from later pages.
        applyLabels(list);
    }

    public void setHeader(View header) {
        this.header = header;
    }

    @Override
    protected Float getRating(int position, AppInfo appInfo) {
        return null;
    }

    protected CharSequence getSubtitle(int position, AppInfo appInfo) {
        // Size and id go to InstalledAppCache.formatDelta, which builds the bottom-right text.
        return InstalledAppCache.formatDelta(getActivity(), appInfo.getSize(), appInfo.getId());
    }

    protected CharSequence getTitle(int position, AppInfo appInfo) {
        // Falls back to the plain version prefix and name for positions with no computed label.
        if (position < this.versionLabels.size())
            return (CharSequence) this.versionLabels.get(position);
        return getActivity().loadString(R.string.version) + appInfo.getVersionName();
    }

    protected CharSequence getDescription(int position, AppInfo appInfo) {
        return appInfo.getSummary();
    }

    // With a header, position 0 holds it and position 1 a spacer, so items start at 2.
    @Override
    protected int getTypeCount() {
        if (this.header != null)
            return 2 + super.getTypeCount();
        return super.getTypeCount();
    }

    /**
     * In header mode, 2 is the header, 3 the spacer and 1 every item; otherwise the base class
     * decides.
     */
    @Override
    protected int getCellType(int position) {
        if (this.header != null) {
            if (position == 0)
                return 2;
            if (position == 1)
                return 3;
            return 1;
        }
        return super.getCellType(position);
    }

    @Override
    public Object getItem(int position) {
        // With a header, position 5 maps to base item 3; positions 0 and 1 have no item.
        if (this.header != null) {
            if (position < 2)
                return null;
            return super.getItem(position - 2);
        }
        return super.getItem(position);
    }

    @Override
    public int getTotalCount() {
        if (this.header != null)
            return 2 + super.getTotalCount();
        return super.getTotalCount();
    }

    @Override
    protected View buildView(int position, View convertView, ViewGroup parent) {
        int width = parent.getMeasuredWidth();
        if (getCellType(position) == 2) {
            // The one header view is reused for position 0 whatever convertView holds, sized to
            // the parent's measured width.
            convertView = this.header;
            AbsListView.LayoutParams headerParams = new AbsListView.LayoutParams(width, -2);
            this.header.setLayoutParams(headerParams);
        } else if (getCellType(position) == 3) {
            // A spacer copies the header's height only when the spacer is first created; a
            // recycled spacer keeps its earlier height.
            if (convertView == null) {
                convertView = new View(getActivity());
                AbsListView.LayoutParams spacerParams = new AbsListView.LayoutParams(0, this.header.getHeight());
                convertView.setLayoutParams(spacerParams);
            }
        } else if (this.header != null) {
            convertView = super.buildView(position - 2, convertView, parent);
        } else {
            convertView = super.buildView(position, convertView, parent);
        }
        return convertView;
    }

    @Override
    protected ViewHolder bindView(int position, ViewHolder holder) {
        CompactDownloadItemView itemView = null;
        // Positions outside items return a null holder.
        if ((position >= 0) && (position < this.items.size())) {
            AppInfo appInfo = (AppInfo) this.items.get(position);
            // A history version is a version of the detail page's app; its row carries no package.
            appInfo.setPackageName(this.owner.getData().getPackageName());
            // A passed-in CompactDownloadItemView is re-bound; anything else is replaced by a new
            // view that reports to this adapter.
            if ((holder instanceof CompactDownloadItemView)) {
                itemView = (CompactDownloadItemView) holder;
                itemView.bind(appInfo);
            } else {
                itemView = new CompactDownloadItemView(getActivity(), this, appInfo);
                itemView.setListener(this);
            }
            itemView.setPosition(position);
            bindRow(position, itemView, appInfo);
        }
        return itemView;
    }

    /**
     * Each of the three text slots is shown only when its getter returns non-null; here getTitle
     * always yields text, while getDescription depends on the summary.
     */
    private void bindRow(int position, CompactDownloadItemView itemView, AppInfo appInfo) {
        itemView.setTitle(formatTitle(position, appInfo));
        CharSequence title = getTitle(position, appInfo);
        if (title != null) {
            itemView.setCenterLeftText(title);
            itemView.setCenterLeftInfoVisible(true);
        } else {
            itemView.setCenterLeftInfoVisible(false);
        }
        CharSequence subtitle = getSubtitle(position, appInfo);
        if (subtitle != null) {
            itemView.setBottomRightText(subtitle);
            itemView.setBottomRightInfoVisible(true);
        } else {
            itemView.setBottomRightInfoVisible(false);
        }
        CharSequence description = getDescription(position, appInfo);
        if (description != null) {
            itemView.setBottomLeftText(description);
            itemView.setBottomLeftInfoVisible(true);
        } else {
            itemView.setBottomLeftInfoVisible(false);
        }
    }

    @Override
    protected int fetchPage(List list, int offset, int count) {
        HistoryVersionsRequest request = new HistoryVersionsRequest(getActivity());
        request.setParams(Long.valueOf(this.owner.getData().getId()), Integer.valueOf(offset), Integer.valueOf(count));
        if (this.skipNextQuery)
            this.skipNextQuery = false;
        else
            request.setPath(this.owner.query);
        request.setResponseParams(list);
        int status = request.execute();
        // Labels are appended after every request, whatever status it returned; the status itself
        // goes back to the base class.
        applyLabels(list);
        return status;
    }

    @Override
    protected void onFinish() {
        this.skipNextQuery = true;
        super.onFinish();
    }

    @Override
    protected int getItemStatId(int index) {
        // Only item indices 0 and 8 have stat ids; every other index gives 0.
        switch (index) {
            case 0:
                return 9633793;
            case 8:
                return 9633794;
        }
        return 0;
    }

    @Override
    protected int getPageStatId() {
        return 0;
    }

    // Versions that share a name get their version code appended so they can be told apart.
    private void applyLabels(List list) {
        // An empty list adds no labels. Neighbours are compared only within this list: names [A,
        // A, B] give, at j=1, equal names, label A_code0 and the flag set; at j=2, different names
        // with the flag set, label A_code1 and the flag cleared; the final B then gets a plain
        // label.
        if (list.size() == 0)
            return;
        AppInfo current = null;
        String versionPrefix = getActivity().loadString(R.string.version);
        int sameVersion = 0;
        for (int j = 1; j < list.size(); j++) {
            AppInfo previous;
            if (current == null)
                previous = (AppInfo) list.get(j - 1);
            else
                previous = current;
            current = (AppInfo) list.get(j);
            if (previous.getVersionName().equals(current.getVersionName())) {
                this.versionLabels.add(versionPrefix + previous.getVersionName() + "_" + previous.getVersionCode());
                sameVersion = 1;
            } else if (sameVersion != 0) {
                this.versionLabels.add(versionPrefix + previous.getVersionName() + "_" + previous.getVersionCode());
                sameVersion = 0;
            } else {
                this.versionLabels.add(versionPrefix + previous.getVersionName());
            }
        }
        // The last element is labelled after the loop, with its code only if it matched its
        // predecessor; a one-element list gets a plain label.
        if (list.size() > 1)
            if (sameVersion != 0)
                this.versionLabels.add(versionPrefix + current.getVersionName() + "_" + current.getVersionCode());
            else
                this.versionLabels.add(versionPrefix + current.getVersionName());
        else
            this.versionLabels.add(versionPrefix + ((AppInfo) list.get(0)).getVersionName());
    }

    @Override
    protected int getRank(int position, AppInfo appInfo) {
        return 0;
    }

    protected CharSequence getItemLabel(int position, AppInfo appInfo) {
        return null;
    }
}
