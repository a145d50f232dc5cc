/*
 * Shows one subject's apps in a grid, using the subject id and source position passed in the
 * starting intent. onCreate records this page in NavigationPath, styles the action bar and asks
 * the StateLayout content view to load. The load goes back into this class through the static
 * accessors: runLoadItems fills items and filters from a SoftSubjectAllList request, then
 * getGridView builds the grid whose adapter shares that same items list. The adapter only exists
 * after that second step, so onResume and onDestroy check it for null, and onDestroy unwinds the
 * navigation path that onCreate extended.
 */
package anzhi.pad.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import anzhi.pad.R;
import anzhi.pad.ui.widget.MarketGridView;

import java.util.ArrayList;
import java.util.List;

import unnamed.NavigationPath;
import unnamed.BaseRequest;
import unnamed.SoftSubjectAllList;
import unnamed.SubjectFinishCallback;
import unnamed.SubjectListAdapter;
import unnamed.SubjectDataListener;
import unnamed.SubjectDetailAdapter;
import unnamed.StateLayout;

public class SubjectDetailActivity extends ActionBarActivity {

	public static String SUBJECT_ID_EXTRA = "SUBJECT_ID"; //专题id
	public static String SRC_POSITION_EXTRA = "SRC_POSITION";
	private List items;
	private String pageName;
	private long subjectId;
	private int srcPosition;
	private SubjectDetailAdapter adapter;
	private String[] filters;
	private MarketGridView gridView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NavigationPath.append2(2162688);
		// Read after append2 so the stored path already includes this page; the same string is
		// later given to the request and the adapter.
		this.pageName = NavigationPath.getPath();

		super.onCreate(savedInstanceState);

		Intent intent = this.getIntent();
		// Both extras fall back to -1 when the intent does not carry them.
		subjectId = intent.getLongExtra(SUBJECT_ID_EXTRA, -1);
		srcPosition = intent.getIntExtra(SRC_POSITION_EXTRA, -1);

		this.onLoadStart();

		// Must be assigned before load() below, because onLoadEnd clears this list.
		items = new ArrayList(24);
		
		// Stays null if createContentView has not run, in which case nothing is loaded.
		if (contentView != null) {
			contentView.load();
		}
	}

	// 设置标题栏
	private void onLoadStart(){
		this.getActionBarView().setTitleTextColor(getColorList(R.color.txt_action_bar_search_black_bg));
		this.getActionBarView().setIconResource(R.drawable.ic_ab_search);
		this.getActionBarView().setTitle(R.string.actionbar_title_name);
		this.getActionBarView().setBackgroundResource(R.drawable.bg_menu_item2);
		this.getActionBarView().setSearchBackground(R.drawable.editview_search2_bg);
		this.getActionBarView().setBackVisible(true);
		this.getActionBarView().setCallback(new SubjectFinishCallback(this));
	}

	@Override
	public void onResume() {
		super.onResume();
		// The adapter is created only once the grid has been built, so a resume before loading
		// finishes skips the refresh.
		if (adapter != null) {
			this.notifyAdapter(adapter);
		}
	}

	@Override
	public void onDestroy() {
		if (adapter != null) {
			adapter.release();
		}

		// Removes the same path id that onCreate appended.
		NavigationPath.removeBackward(2162688,
				true);
		NavigationPath.removeToLastContainer();
		NavigationPath.markBackward();

		super.onDestroy();
	}

	private StateLayout contentView;

	/**
	 * Static accessors for SubjectListAdapter and SubjectDataListener: the load step, the grid it
	 * builds, and the adapter.
	 */
	public static boolean runLoadItems(SubjectDetailActivity activity) {
		return activity.onLoadEnd();
	}

	public static View getGridView(SubjectDetailActivity activity) {
		return activity.onLoadComplete();
	}

	public static SubjectDetailAdapter getAdapter(SubjectDetailActivity activity) {
		return activity.adapter;
	}

	@Override
	protected View createContentView() {
		contentView = new SubjectListAdapter(this, this);
		return contentView;
	}

	/**
	 * Returns false only for an error status; any other non-200 status still counts as success but
	 * leaves items empty.
	 */
	private boolean onLoadEnd() {
		//加载专题列表，请求出错时返回false
		boolean isSuccess = true;
		
		this.items.clear();

		int status;

		SoftSubjectAllList request = new SoftSubjectAllList(this);
		request.setListener(new SubjectDataListener(this));
		request.setPath(this.pageName);

		// A fresh five-slot array on each call, filled by the response alongside data and later
		// passed to the adapter as header data.
		filters = new String[5];
		ArrayList data = new ArrayList(24);
		status = request
		.setParams(0, 24,
				subjectId, srcPosition).setResponseParams(data, filters).execute();
		if (200 == status) {
			// Results are copied into the shared items list only on status 200, so a failed reload
			// leaves it cleared.
			items.addAll(data);
		}else if (BaseRequest.isErrorStatus(status)) {
			isSuccess = false;
		}
		
		return isSuccess;
	}

	private View onLoadComplete() {
		int contentPadding = getDimensionPixelSize(R.dimen.grd_content_padding);
		gridView = MarketGridView.inflate(this);
		gridView.setHorizontalSpacing(contentPadding);
		gridView.setVerticalSpacing(contentPadding);
		// The adapter holds the same items list that onLoadEnd fills, not a copy made here.
		adapter = new SubjectDetailAdapter(this, this.items, gridView, subjectId, srcPosition, pageName);
		gridView.setAdapter(adapter);
		adapter.startLoading();
		// Null only when this runs before onLoadEnd has ever been called.
		if (filters != null) {
			adapter.setHeaderData(filters);
		}
		return gridView;
	}
}
