/*
 * Comments tab of the app details view. init builds a list with an empty-state view. matches()
 * runs the first request, filling the shared comments list and summary, and onShow then builds the
 * header and a CommentListAdapter over that list. Posting goes through the reviewed check, the
 * comment dialog, submitReview and SubmitCommentRunnable, then saveLocalComment puts the new
 * comment at the top of the list and caches it. Download and package listeners keep the installed
 * flag and the post buttons current until onHide removes them.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import anzhi.pad.R;

import java.util.ArrayList;
import java.util.List;

public class CommentsPage extends DetailTab implements ProgressListener,RefreshListener,OnCommentButtonClickListener,PackageListener2{
	
	/**
	 * Download and package listeners are added here; onHide removes them, and the tab view calls
	 * onHide from its onDestroy.
	 */
	public CommentsPage(AppDetailTabView tabView,AppInfo data,int position){
		super(tabView,data,position);
		DownloadManager.getInstance(getActivity()).addIdListener(this);
		InstalledAppCache.getInstance(getActivity()).addPackageListener(this);
	}
	
	private HistoryListView commentList;
	private FrameLayout rootLayout;
	CommentHeaderView headerView;
	private String[] starNames;
	CommentListAdapter adapter;
	RelativeLayout emptyView;
	private TextView postButton;
	/**
	 * This list is shared with the adapter, the cache saver and the reviewed check; later edits
	 * reach all of them.
	 */
	List comments = new ArrayList();
	/**
	 * CommentsLoadedRunnable replaces this summary when a request returns one.
	 */
	CommentSummary summary = new CommentSummary();
	RatingBar ratingBar;
	EditText contentEdit;
	private boolean installed;
	/**
	 * Unsent dialog text. CommentTextWatcher updates it, buildCommentView restores it and
	 * submitReview clears it.
	 */
	String draftContent;
	/**
	 * Path tag from the last matches() call. The adapter sends it with every later page request.
	 */
	String referrer;
	private ScoredItem pendingComment;


	

	@Override
	public void init() {
		rootLayout = new FrameLayout(getActivity());
		commentList=(HistoryListView) new HistoryListView(getActivity());
		rootLayout.addView(commentList, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		emptyView = (RelativeLayout) getActivity().inflateView(R.layout.detial_comment_no_content);
		emptyView.setVisibility(View.GONE);
		postButton = (TextView) emptyView.findViewById(R.id.post_comment);
		rootLayout.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		postButton.setOnClickListener(new PostCommentClickListener(this));
		commentList.setDivider(getActivity().loadDrawable(R.drawable.detail_comment_divider));
		commentList.setDividerHeight(getActivity().getDimensionOffset(R.dimen.list_divider_height));
		// onShow builds a new header each time, so this one is replaced once the page is shown.
		headerView = new CommentHeaderView(getActivity());
		commentList.setPadding(getActivity().dipToPx(12f), 0, getActivity().dipToPx(12f), 0);

	}

	@Override
	public View createView() {
		return rootLayout;
	}

	@Override
	public void onShow() {
		if (getData()!= null) {
			starNames = getActivity().getResources().getStringArray(R.array.stars);
			headerView = new CommentHeaderView(getActivity());
			// The rating header is added only when star counts exist and at least one score was
			// counted.
			if (summary.getStarCounts() != null && summary.getScoreCount() > 0) {
				headerView.setScores(summary.getAverageScore(), summary.getScoreCount(), starNames,
						summary.getStarCounts());
				commentList.addHeaderView(headerView, null, true);
				commentList.setHeaderDividersEnabled(true);
				headerView.setListener(this);
			}
			// A new adapter is made on each show over the same comments list. It is also handed to
			// the tab view as its listener.
			adapter = new CommentListAdapter(this, getActivity(), comments, commentList);
			commentList.setAdapter(adapter);
			getTabView().setListener(adapter);
			updateCommentButton();
		}

	}

	@Override
	public boolean matches(String callerTag) {
		// With no app data there is nothing to load, and the page counts as matching.
		if (getData()== null) {
			return true;
		}
		installed = InstalledAppCache.getInstance(getActivity()).isCached(getData().getPackageName());
		CommentListRequest req = new CommentListRequest(getActivity());
		String packageName = getData().getPackageName();
		if (packageName == null) {
			packageName = "";
		}

		// The first request asks for 24 comments from offset 0. Results go into comments and
		// summary, and this page gets the data callback.
		req.setParams(getData().getId(), 0, 24, packageName);
		req.setResponseParams(comments, summary, 0);
		req.setListener(this);
		req.setPath(callerTag);
		referrer=callerTag;
		int code = req.execute();
		// Both 200 and 204 count as success. Any other code makes this return false.
		return (code == 200 || code == 204);
	}

	@Override
	public boolean isEnabled() {
		// Shows the empty view as a side effect when the list holds no comments.
		if (comments != null && comments.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		}
		return super.isEnabled();
	}


	

	final void updateCommentButton() {

		// Posting is allowed only for an installed app. Otherwise both buttons are disabled, and
		// the header's text view is shown.
		if (installed) {
			if (postButton != null) {
				postButton.setEnabled(true);
				postButton.setText(R.string.btn_post_comment_new);
			}
			if (headerView != null) {
				headerView.setCommentButtonEnabled(true);
				headerView.setCommentTextVisibility(View.GONE);
			}
		} else {
			if (postButton != null) {
				postButton.setEnabled(false);
				postButton.setText(R.string.btn_install_and_comment);
			}
			if (headerView != null) {
				headerView.setCommentButtonEnabled(false);
				headerView.setCommentTextVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	public void onResume() {
		updateCommentButton();
	}

	@Override
	public void onDone(long requestId) {

	}

	@Override
	public void onDoneWithFlag(long requestId, boolean success) {
		// Reacts only to the request whose id equals this app's id. Button changes are posted to
		// the UI thread.
		if (requestId == getData().getId()) {
			getActivity().runOnUi(new RefreshOnDownloadRunnable(this));
		}
	}

	@Override
	public void onFailed(long requestId) {

	}

	@Override
	public void onPackageInfo(PackageInfo info, boolean flag) {
		if (getData().getPackageName().equals(info.packageName)) {
			// The installed flag is read again from InstalledAppCache rather than taken from the
			// callback, and the UI update is posted.
			installed = InstalledAppCache.getInstance(getActivity()).isCached(getData().getPackageName());
			getActivity().runOnUi(new RefreshOnPackageAddedRunnable(this));
		}
	}

	@Override
	public void onPackageName(String packageName, boolean flag) {
		if (getData().getPackageName().equals(packageName)) {
			installed = InstalledAppCache.getInstance(getActivity()).isCached(getData().getPackageName());
			getActivity().runOnUi(new RefreshOnPackageRemovedRunnable(this));
		}
	}

	@Override
	public void onPause() {

	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onHide() {
		DownloadManager.getInstance(getActivity()).removeIdListener(this);
		InstalledAppCache.getInstance(getActivity()).removePackageListener(this);
	}

	@Override
	public int getTitleRes() {
		return 9437186;
	}

	@Override
	public int getLayoutRes() {
		return 9568256;
	}

	@Override
	public void onCommentButtonClick() {
		showReviewedDialog();
	}

	private void showReviewedDialog() {
		String userName = "";
		boolean commentedByUser = false;
		// With no comments loaded the user cannot have commented, so the dialog opens directly.
		if (comments != null && comments.size() > 0) {
			if (ConfigManager.getInstance(getActivity()).hasMailLogin()) {
				userName = maskUserName(getActivity(), ConfigManager.getInstance(getActivity()).getMail(), "示例网友");
			} else {
				userName = ConfigManager.getInstance(getActivity()).getNickName();
			}
			for (int i = 0; i < comments.size(); i ++) {
				// User names sit in each comment's version field. The user's own name is built the
				// same way saveLocalComment builds it, so a match means an earlier comment by this
				// user.
				if (((ScoredItem) comments.get(i)).getVersion().equals(userName)) {
					commentedByUser = true;
					break;
				}
			}
		}
		if (!commentedByUser) {
			showCommentDialog();
		} else {
			BaseDialog commentAlter = new DialogBuilder(getActivity()).setTitle("温馨提示").setMessage("您已评论过，如果再次评论会覆盖之前的评论及打分。").setPositiveListener(new CancelReviewedListener(this)).getDialog();
			commentAlter.setCancelable(false);
			Window w = commentAlter.getWindow();
			w.setLayout(getActivity().getDimensionSize(R.dimen.dlg_content_width), -2);
			commentAlter.setCanceledOnTouchOutside(true);
			getActivity().showManagedDialog(778, commentAlter);
		}

	}

	final void showCommentDialog() {

		// Auto-dismiss is off, so only CommentDialogConfirmListener closes the dialog, and only
		// after a valid submit.
		BaseDialog dlg = new DialogBuilder(getActivity()).setTitle("发表评论").setCustomView(buildCommentView()).setPositiveListener(new CommentDialogConfirmListener(this)).setAutoDismiss(false).getDialog();
		dlg.setCancelable(false);
		Window w = dlg.getWindow();
		w.setLayout(getActivity().getDimensionSize(R.dimen.dlg_content_width), getActivity().getDimensionSize(R.dimen.detail_comment_dlg_height));
		getActivity().showManagedDialog(777, dlg);
	}

	private View buildCommentView() {
		View commentView = getActivity().inflateView(R.layout.comment_dlg_view);
		ratingBar = (RatingBar) commentView.findViewById(R.id.rat_rating);
		contentEdit = (EditText) commentView.findViewById(R.id.edit_content);
		CursorUtils.setCursorDrawable(contentEdit, R.drawable.text_cursor_holo);
		contentEdit.addTextChangedListener(new CommentTextWatcher(this));
		if (draftContent != null && !TextUtils.isEmpty(draftContent.trim())) {
			contentEdit.setText(draftContent);
		}
		return commentView;
	}

	boolean submitReview(String path) {
		// A zero rating shows a toast and returns false, keeping the dialog open.
		if (ratingBar.getRating() <= 0.0f) {
			getActivity().showToast(R.string.comment_rating_is_null, 0);
			return false;
		}
		String token = contentEdit.getText().toString();
		// Blank text falls back to the edit box hint, so a rated comment is never sent empty.
		if (StringUtils.isEmpty(token.trim())) {
			CharSequence hint = contentEdit.getHint();
			token = hint.toString();
		}
		draftContent = null;
		postComment(token, path);
		return true;
	}

	private void postComment(String token, String path) {
		NavigationPath.append2(9568257);
		ProgressDialog progress = new ProgressDialog(getActivity());
		progress.setMessage("正在发表评论");
		progress.showProgress();
		// The request runs on SerialTaskExecutor while the progress dialog shows;
		// SubmitCommentRunnable dismisses it.
		SerialTaskExecutor.execute(new SubmitCommentRunnable(this, path, token, progress));

	}

	final void saveLocalComment(String token) {
		pendingComment = new ScoredItem();
		String userName = "";
		if (ConfigManager.getInstance(getActivity()).hasMailLogin()) {
			userName = maskUserName(getActivity(), ConfigManager.getInstance(getActivity()).getMail(), "示例网友");
		} else {
			userName = ConfigManager.getInstance(getActivity()).getNickName();
		}
		pendingComment.setName(token);
		pendingComment.setId(getData().getId());
		// The local copy keeps whole stars only, matching what was sent.
		pendingComment.setRating((int) ratingBar.getRating());
		String packageName = getData().getPackageName();
		String version = InstalledAppCache.getInstance(getActivity()).getVersionName(packageName);
		// When the app is not installed, the version shown falls back to the version name in the
		// app data.
		if (version == null) {
			version = getData().getVersionName();
		}
		pendingComment.setDescription(version);
		pendingComment.setUrl(StringUtils.formatTime(System.currentTimeMillis()));
		pendingComment.setVersion(userName);
		refreshCommentList();
	}

	public void refreshCommentList() {
		if (pendingComment != null) {
			if (comments.size() == 0) {
				comments.add(0, pendingComment);
			} else {
				// Removes every comment with the user's name before adding the new one; i-- keeps
				// the next item from being skipped. For example, [A, me, B, me] becomes [new, A,
				// B].
				for (int i = 0; i < comments.size(); i ++) {
					if (((ScoredItem) comments.get(i)).getVersion().equals(pendingComment.getVersion())) {
						comments.remove(i);
						i--;
					}
				}
				comments.add(0, pendingComment);
			}
			adapter.setItems(comments);
			getActivity().notifyDataChanged(adapter);
			getActivity().runOnUi(new HideCommentEmptyRunnable(this));			
			// After the list is updated, the head of the list is saved to the file cache on the
			// serial executor.
			SerialTaskExecutor.execute(new CommentsCacheSaver(this));
		}
	}

	

	private String maskUserName(Context context, String mail, String userName) {
		if (StringUtils.isEmpty(mail)) {
			return userName;
		}

		int firstAt = mail.length();
		// Emails longer than six characters get the first four and last four characters added to
		// the default name. For example, "abcdefgh" adds "abcd" and "efgh". Shorter or empty
		// emails give the default name alone.
		if (firstAt > 6) {
			String head = mail.substring(0, 4);
			String tail = mail.substring(firstAt - 4);
			return userName + head + tail;
		} else {
			return userName;
		}

	}

	@Override
	public void onRefreshStart() {

		if (adapter != null) {
			// Paging is paused while a refresh runs. CommentsLoadedRunnable resumes it.
			adapter.pauseLoading();
		}
	}

	@Override
	public void onDataReady(int what, Object... args) {
		// Only status 200 results are applied, and they are posted to the UI thread.
		if (what == 200) {
			getActivity().runOnUi(new CommentsLoadedRunnable(this, args));

		}

	}
}
