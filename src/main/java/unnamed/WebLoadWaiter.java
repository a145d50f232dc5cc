/*
 * Waits for the terms web page to load, then supplies the controller's WebView as its content.
 */
package unnamed;

import android.view.View;

class WebLoadWaiter extends StateLayout {

	final LoginController controller;
	
	WebLoadWaiter(LoginController controller,ActivityContext activity){
		super(activity);
		this.controller = controller;
	}
	
	@Override
	public boolean loadData(View view) {
		controller.pageLoaded = false;
		// Polls the flag every 20 ms for up to 3000 rounds, about 60 seconds, and reports success
		// even when the wait times out.
		for(int i=0; i< 3000; i++){
			if(controller.pageLoaded){
				break;
			}
			
			try {
				Thread.sleep(20);
			} catch (Exception e) {
				Logger.error(e);
			}
			
		}
		return true;
	}

	@Override
	public View createContentView() {
		return controller.webView;
	}

}
