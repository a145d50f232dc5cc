/*
 * Where a list edge sits relative to its header or footer band, as set by updateStates.
 */
package unnamed;

enum OverscrollState{
	OVER_SCROLLED,
	
	UNDER_LAYING,
	
	JOINTED,
	
	OFFSCREEN;
	
}
