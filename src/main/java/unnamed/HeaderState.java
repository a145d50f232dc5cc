/*
 * States of the top and bottom over-scroll edges relative to list content.
 */
package unnamed;

enum HeaderState {
	OVER_SCROLLED, UNDER_LAYING, JOINTED, OFFSCREEN;
}
