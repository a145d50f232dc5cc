package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the terms page inside the login dialog's WebView and ends the page wait when loading
 * stops, finished or failed.
 */
public class WebViewClientImpl extends WebViewClient {
    final LoginController controller;

    public WebViewClientImpl(LoginController controller) {
        this.controller = controller;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        controller.pageLoaded = true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        controller.pageLoaded = true;
    }
}
