package unnamed;

import android.content.Intent;

/**
 * Lifecycle callbacks forwarded from the hosting activity, plus the owning tab index.
 */
public interface ActivityEvents {

    public abstract int getTabIndex();

	public abstract void onStart();

	public abstract void onResume();

    public abstract void onNewIntent(Intent intent);
    
	public abstract void onPause();
	
	public abstract void onStop();
	
	public abstract void onDestroy();
}
