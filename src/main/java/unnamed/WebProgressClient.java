/*
 * Marks the about page ready once the WebView reports 100 percent progress, which is the flag
 * ViewWaitTask polls; lower progress values are ignored.
 */
package unnamed;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import anzhi.pad.ui.ActionBarActivity;

public class WebProgressClient extends WebChromeClient {

	private final ActionBarActivity activity;

	public WebProgressClient(ActionBarActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (newProgress == 100) {
			Logger.debug("Load web view done!");
			ActionBarActivity.setAboutReady(activity, true);
		}
	}
}
