/*
 * Runnable that delivers an intent to the MainActivity instance's onNewIntent when run; if no
 * instance exists, the intent is dropped.
 */
package unnamed;

import android.content.Intent;

import anzhi.pad.ui.MainActivity;

public final class IntentForwarder implements Runnable{

	final Intent intent;
	
	public IntentForwarder(Intent intent) {
		this.intent = intent;
	}
	
	@Override
	public void run() {
		if(MainActivity.getInstance() != null){
			MainActivity.getInstance().onNewIntent(this.intent);
		}
	}

}
