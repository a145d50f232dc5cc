/*
 * Runnable that, when run, passes its stored intent to the target ActivityContext's handleIntent.
 */
package unnamed;

import android.content.Intent;

public final class IntentDispatcher implements Runnable{

	final ActivityContext target;
	final Intent intent;
	
	public IntentDispatcher(ActivityContext target, Intent intent){
		this.target = target;
		this.intent = intent;
	}
	
	@Override
	public void run() {
		target.handleIntent(this.intent);
	}

}
