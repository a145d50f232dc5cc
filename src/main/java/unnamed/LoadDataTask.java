/*
 * Loads data for a StateLayout in the background, then swaps the layout's views according to the
 * result. doInBackground lowers the thread priority and calls the subclass's loadData with the
 * loading view, and onResult passes the Boolean to handleResult. On failure the layout returns to
 * UNLOADED and shows the offline view. On success it adds either a newly created content view or
 * the no-content view, then sets LOADED or UNLOADED. It reads and writes the layout's package
 * fields directly.
 */
package unnamed;

import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

class LoadDataTask extends ResultTask {
    final StateLayout owner;

    LoadDataTask(StateLayout s) {
        owner = s;
    }

    protected void onResult(Object result) {
        handleResult((Boolean) result);
    }

    protected Object doInBackground() {
        return loadInBackground();
    }

    protected void onProgressUpdate(Object values[]) {
        onProgress((Void[]) values);
    }
    
    protected Boolean loadInBackground() {
        // Priority 10 is Process.THREAD_PRIORITY_BACKGROUND.
        Process.setThreadPriority(10);
        // the loading view is handed to the subclass while data loads
        return Boolean.valueOf(owner.loadData(owner.loadingView));
    }

    protected void onProgress(Void values[]) {
        
    }

    protected void handleResult(Boolean success) {
        if (!success.booleanValue()) {
            owner.state = StateLayout.UNLOADED;
            // The failure UI appears only if a loading view exists; showLoadFailed sets the
            // message before the offline view becomes visible.
            if (owner.loadingView != null) {
                owner.loadingView.setVisibility(View.GONE);
                owner.showLoadFailed();
                owner.offlineView.setVisibility(View.VISIBLE);
            }
        } else {
            // Called only after a successful load, so the subclass can decide based on the data it
            // just loaded.
            boolean showContent = owner.shouldShowContent();
            if (showContent) {
                owner.contentView = owner.createContentView();
                if (owner.noContentView != null) {
                    owner.noContentView.setVisibility(View.GONE);
                }
            } else {
                if (owner.noContentView != null) {
                    owner.noContentView.setVisibility(View.VISIBLE);
                }
                // Storing the no-content view as contentView means the next load() removes it from
                // the layout, and this method adds it back.
                owner.contentView = owner.noContentView;
            }
            if (owner.contentView != null) {
                // Detaching first lets a view that already has a parent be added again; the
                // no-content view, for example, was attached in initViews. Without this, addView
                // would throw.
                ViewParent viewparent = owner.contentView.getParent();
                if (viewparent instanceof ViewGroup) {
                    ((ViewGroup) viewparent).removeView(owner.contentView);
                }
                ViewGroup.LayoutParams layoutparams = owner.contentView.getLayoutParams();
                // Missing params become MATCH_PARENT in both directions; params of any other type
                // keep their width and height but are converted to RelativeLayout params.
                if (layoutparams == null) {
                    owner.contentView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                } else if (!(layoutparams instanceof RelativeLayout.LayoutParams)) {
                    owner.contentView.setLayoutParams(new RelativeLayout.LayoutParams(layoutparams.width, layoutparams.height));
                }
                owner.contentView.setVisibility(View.VISIBLE);
                // Measured and laid out before being added, so the view has a size straight away.
                owner.measureAndLayout(owner.contentView);
                owner.addView(owner.contentView);
            }
            if (owner.loadingView != null) {
                owner.loadingView.setVisibility(View.GONE);
            }
            // An empty result leaves the state UNLOADED, so the next load() fetches again instead
            // of calling refresh().
            if (showContent) {
                owner.state = StateLayout.LOADED;
            } else {
                owner.state = StateLayout.UNLOADED;
            }
        }
    }

    @Override
    protected boolean acceptArgs(Object... params) {
        return false;
    }
}
