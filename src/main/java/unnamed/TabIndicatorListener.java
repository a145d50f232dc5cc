/*
 * Animation callback for TabBar2: each onStep copies the current value into the bar's
 * indicatorOffset and redraws the bar.
 */
package unnamed;

import android.view.View;

class TabIndicatorListener extends Flinger
{

	final TabBar2 tabBar;

	TabIndicatorListener( TabBar2 tabView, View refView )
	{
		super( refView );
		tabBar = tabView;
	}

	@Override
	public void onStep( long time, int startValue, int currentValue, int endValue, int delta, boolean finished )
	{
		tabBar.indicatorOffset = currentValue;
		tabBar.invalidate();
	}
}
