/*
 * Updates the manage badge subtitle on MainActivity. A positive count shows it, capped at "99", so
 * 150 reads "99". Zero or a negative count hides it with INVISIBLE, which keeps its layout space.
 */
package unnamed;

import android.view.View;

import anzhi.pad.ui.MainActivity;

public class BadgeUpdater implements Runnable {

	final MainActivity activity;
	final int count;
	
	public BadgeUpdater(MainActivity activity, int count){
		this.activity = activity;
		this.count = count;
	}
	
	@Override
	public void run() {
		if(this.count > 0){
			MainActivity.getManageBadge(this.activity).getSubtitleView().setVisibility(View.VISIBLE);
			
			if(this.count >= 99){
				MainActivity.getManageBadge(this.activity).setSubtitle("99");
			}else{
				MainActivity.getManageBadge(this.activity).setSubtitle("" + this.count);
			}				
			
		}else{
			MainActivity.getManageBadge(this.activity).getSubtitleView().setVisibility(View.INVISIBLE);
		}
	}

	
	
}
