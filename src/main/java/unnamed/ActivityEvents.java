package unnamed;

import android.content.Intent;

/**
 * Lifecycle callbacks forwarded from the hosting activity, plus the owning tab index (the page's
 * navigation path id).
 */
public interface ActivityEvents {

    public abstract int getTabIndex();

	public abstract void onStart();

	public abstract void onResume();

    public abstract void onNewIntent(Intent intent);
    
	public abstract void onPause();
	
	public abstract void onStop();
	
	public abstract void onDestroy();

	/**
	 * The page comes to the front (TabActivity switched to it or popped back to it): it starts.
	 */
	default void show() {
		onStart();
	}

	/**
	 * The page leaves the front: it stops.
	 */
	default void hide() {
		onStop();
	}

	// TabActivity's calls, each forwarded to the callback above for the same moment.

	default void dispatchResume() {
		onResume();
	}

	default void dispatchPause() {
		onPause();
	}

	default void dispatchDestroy() {
		onDestroy();
	}

	default void dispatchIntent(Intent intent) {
		onNewIntent(intent);
	}

	default void dispatchShow() {
		show();
	}

	default void dispatchHide() {
		hide();
	}

	/**
	 * The navigation path id TabActivity records when the page is shown: the tab index.
	 */
	default int getPathId() {
		return getTabIndex();
	}
}
