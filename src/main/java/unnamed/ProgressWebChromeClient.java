/*
 * Marks the terms page loaded by setting the controller's pageLoaded flag once progress reaches
 * 100, which ends WebLoadWaiter's polling loop.
 */
package unnamed;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ProgressWebChromeClient extends WebChromeClient {

	final LoginController controller;

	ProgressWebChromeClient(LoginController controller){
		this.controller = controller;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if(newProgress == 100){
			Logger.debug("Load web view done!");
			controller.pageLoaded = true;
		}
	}
}
