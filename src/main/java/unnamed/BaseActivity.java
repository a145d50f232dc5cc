package unnamed;

import android.content.res.Resources;

import anzhi.pad.app.MarketApplication;

/**
 * Base of the full-screen activities (the splash and the action-bar screens), on top of the
 * helpers every activity shares in ActivityContext.
 */
public abstract class BaseActivity extends ActivityContext {

	/**
	 * The search key runs handleBackPressed; unhandled, the default search runs.
	 */
	@Override
	public boolean onSearchRequested() {
		return handleBackPressed() || super.onSearchRequested();
	}

	protected boolean handleBackPressed() {
		return false;
	}

	public void exitApplication() {
		finishAll();
	}

	public void finishWithCode(int resultCode) {
		setResult(resultCode);
		finish();
	}

	public MarketApplication getMarketApplication() {
		return (MarketApplication) getApplication();
	}

	public ConfigManager2 getNetworkMonitor() {
		return ConfigManager2.getInstance(this);
	}

	public Resources getAppResources() {
		return getResources();
	}
}
