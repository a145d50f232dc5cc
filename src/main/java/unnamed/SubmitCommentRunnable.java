/*
 * Sends a posted comment to the server on SubmitCommentRunnable's executor thread, then reports
 * the result with a toast. A 200 also adds the comment to the local list through saveLocalComment.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import anzhi.pad.R;

import java.util.ArrayList;
import java.util.List;

class SubmitCommentRunnable implements Runnable {
	final CommentsPage owner;
	final String path;
	final String token;
	final ProgressDialog progress;

	SubmitCommentRunnable(CommentsPage owner, String path, String token, ProgressDialog progress) {
		this.owner = owner;
		this.path = path;
		this.token = token;
		this.progress = progress;
	}

	@Override
	public void run() {
		List errorMsg = new ArrayList();
		SoftCommentRequest req = new SoftCommentRequest(owner.getActivity());
		String source = ConfigManager.getInstance(owner.getActivity()).getSource();
		req.setPath(path);
		if(owner.getData() != null){
			String packageName=owner.getData().getPackageName();
			// The version code and name come from the installed copy of the app.
			Integer version=InstalledAppCache.getInstance((Context) owner.getActivity()).getVersionCode(packageName);
			String versionName = InstalledAppCache.getInstance((Context) owner.getActivity()).getVersionName(packageName);
			// The rating is cut to whole stars before doubling, so 3.5 stars sends 6.
			req.setParams(owner.getData().getId(), source, token, (int)owner.ratingBar.getRating()*2, version, versionName);
		}else{
			req.setParams(owner.getData().getId(), source, token, (int)owner.ratingBar.getRating()*2);
		}
		
		// The response fills errorMsg. Its first entry is the server's message on failure.
		req.setResponseParams(errorMsg);
		int code = req.execute();
		// The progress dialog closes whatever the result.
		progress.dismissProgress();
		if (code == 200) {
			owner.saveLocalComment(token);
			owner.getActivity().showToast(R.string.commit_success, 0);
		} else {
			// A missing, null or blank first message falls back to the generic failure text.
			if (errorMsg == null || errorMsg.size() <= 0 || errorMsg.get(0) == null || TextUtils.isEmpty(((String)errorMsg.get(0)).trim())) {
				owner.getActivity().showToast(R.string.commit_fail, 0);
			} else {
				owner.getActivity().showToast((CharSequence) errorMsg.get(0), 0);
			}

		}
	}
}
