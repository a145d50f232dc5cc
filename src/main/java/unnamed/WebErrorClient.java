/*
 * Keeps the about WebView from navigating by itself: every link is passed to an outside browsing
 * activity, and any load error marks the about page as pending.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import anzhi.pad.R;
import anzhi.pad.ui.ActionBarActivity;

public class WebErrorClient extends WebViewClient {

	private final ActionBarActivity activity;

	public WebErrorClient(ActionBarActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		ActionBarActivity.setAboutPending(activity, true);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		i.addCategory(Intent.CATEGORY_BROWSABLE);
		// Tags the intent with this app's package so a browser can reuse one window for links from
		// this app.
		i.putExtra("com.android.browser.application_id", activity
				.getPackageName());
		try {
			activity.startActivity(i);
		} catch (ActivityNotFoundException e) {
			Logger.error(e);
			// When no handler exists, only mailto links get a toast and other failures are just
			// logged; returning true means the WebView never loads the URL itself.
			if (url != null && url.contains("mailto")) {
				activity.showToast(R.string.search_criteria_soft_name,
						Toast.LENGTH_SHORT);
			}
		}
		return true;
	}
}
