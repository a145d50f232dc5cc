/*
 * Callbacks from TabBar2: canSelectTab may veto a selection, and onTabSelected reports each
 * accepted one.
 */
package unnamed;

public interface TabSelectionListener
{

	public abstract boolean canSelectTab( int i );

	public abstract void onTabSelected( int i );
}
