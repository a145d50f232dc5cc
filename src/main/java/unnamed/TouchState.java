package unnamed;

/**
 * Touch tracking of the pinned-header grid and list: no finger down, a finger down, or dragging
 * past an edge.
 */
enum TouchState {
	REST, DOWN, OVERSCROLL;
}
