/*
 * Forwards touches on the recommend page to the ads gallery handler only while the header view is
 * a child of the grid; otherwise it reports them unhandled.
 */
package unnamed;

import android.view.MotionEvent;

class HeaderTouchInterceptor implements TouchInterceptor{

	final RecommendPage2 page;
	
	HeaderTouchInterceptor(RecommendPage2 page){
		this.page = page;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = false;
		
		boolean intercept = page.gridView != null && page.headerView != null 
			&& page.gridView.indexOfChild(page.headerView) >=0;
	
		if(intercept){
			ret = page.adsTouchHandler.dispatchTouchEvent(event);
		}
		
		return ret;
	}

}
