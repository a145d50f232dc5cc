/*
 * Shows the download count on MainActivity's download badge, capping the text at "99", so 120
 * reads "99". Zero or a negative count hides the subtitle with INVISIBLE, which keeps its space.
 */
package unnamed;

import android.view.View;

import anzhi.pad.ui.MainActivity;

public class TabBadgeUpdater implements Runnable {

	final MainActivity activity;
	final int count;
	
	public TabBadgeUpdater(MainActivity activity, int count){
		this.activity = activity;
		this.count = count;
	}
	
	@Override
	public void run() {
		if(this.count > 0){
			MainActivity.getDownloadBadge(activity).getSubtitleView().setVisibility(View.VISIBLE);
			
			if(this.count >= 99){
				MainActivity.getDownloadBadge(activity).setSubtitle("99");
			}else{
				MainActivity.getDownloadBadge(activity).setSubtitle("" + count);
			}				
			
		}else{
			MainActivity.getDownloadBadge(activity).getSubtitleView().setVisibility(View.INVISIBLE);
		}
	}

	
	
}
