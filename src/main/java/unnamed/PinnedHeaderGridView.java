/*
 * Draws a section header pinned near the top of a GridView and shifts all content by scrollOffset
 * so room for a top and a bottom view opens when dragging past either end. updateHeader picks the
 * topmost child still below the pinned offset and asks getHeaderStateFor, backed by the
 * SectionIndexer, whether the header is hidden, pinned or pushed up. Drags flow from onTouchEvent
 * through onTouchMove into scrollTopBy or scrollBottomBy, which change scrollOffset, reclassify
 * topState and bottomState in updateScrollState and then update the header. Wrapped listeners let
 * ScrollDelegate.onScroll feed speed, state and fling updates back here on each scroll.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.SectionIndexer;

/**
 * A {@link GridView} with a pinned section header and top and bottom views
 * that can be over-scrolled.
 */
public class PinnedHeaderGridView extends GridView {

	// ~ Header States
	// ------------------------------------------------------------------------------------------------------------------------------

	private static final int HEADER_HIDDEN = 0;
	private static final int HEADER_PINNED = 1;
	private static final int HEADER_FORCE_AT_TOP = 2;

	// ~ Private Fields
	// ------------------------------------------------------------------------------------------------------------------------------

	private int numColumns;
	private int verticalSpacing;
	private int horizontalSpacing;
	private ListAdapter adapter;
	/**
	 * Width and height specs from the latest onMeasure, kept so refreshHeader can re-measure the
	 * header outside a measure pass; -1 before the first one.
	 */
	private int measuredWidthSpec = -1;
	private int measuredHeightSpec = -1;
	private int headerWidth;
	private int headerHeight;

	private int downTouchY;
	/**
	 * Vertical shift of drawing and touch input: dispatchDraw translates by -scrollOffset, so -100
	 * draws the content 100 px lower and opens the top area, while positive values lift it to open
	 * the bottom.
	 */
	private int scrollOffset;
	private int touchSlop;
	private View header;
	private HeaderListener headerListener;

	/** Supplies the sections shown in the pinned header. */
	private SectionIndexer sectionIndexer;

	// ~ Accessors/Mutators
	// ------------------------------------------------------------------------------------------------------------------------------

	@Override
	public int getNumColumns() {
		return numColumns;
	}

	@Override
	public int getVerticalSpacing() {
		return verticalSpacing;
	}

	@Override
	public int getHorizontalSpacing() {
		return horizontalSpacing;
	}

	public int getTopViewHeight() {
		// Heights are 0 without the pinned view, which makes every offset built from them collapse
		// to plain list positions.
		return topPinnedView == null ? 0 : topPinnedView.getMeasuredHeight();
	}

	public int getBottomViewHeight() {
		return bottomPinnedView == null ? 0 : bottomPinnedView
				.getMeasuredHeight();
	}

	@Override
	public void setNumColumns(int numColumns) {
		// Zero or negative counts are only logged, leaving both GridView and the cached value at
		// the previous column count.
		if (numColumns <= 0) {
			Logger.error("Column number should not be " + numColumns);
		} else {
			super.setNumColumns(numColumns);
			this.numColumns = numColumns;
		}
	}

	@Override
	public void setVerticalSpacing(int verticalSpacing) {
		this.verticalSpacing = verticalSpacing;
		super.setVerticalSpacing(verticalSpacing);
	}

	@Override
	public void setHorizontalSpacing(int horizontalSpacing) {
		this.horizontalSpacing = horizontalSpacing;
		super.setHorizontalSpacing(horizontalSpacing);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The outgoing adapter gets attach(null) before the incoming one gets attach(this).
		if (this.adapter instanceof ListHost) {
			((ListHost) this.adapter).attach((AbsListView) null);
		}
		this.adapter = adapter;
		if (adapter instanceof ListHost) {
			((ListHost) adapter).attach(this);
		}

		// Remove GridView's internal adapter if needed
		if (this.adapter == null) {
			super.setAdapter(null);
		} else {
			super.setAdapter(this.adapter);
		}
	}

	public void setSectionIndexer(SectionIndexer sectionIndexer) {
		this.sectionIndexer = sectionIndexer;
	}

	public void setHeaderListener(HeaderListener listener) {
		this.headerListener = listener;
	}

	@Override
	public void setOnItemClickListener(OnItemClickListener listener) {
		// Wrapping routes positions through mapPosition; null is passed straight through so the
		// listener can be cleared.
		if (listener == null) {
			super.setOnItemClickListener(null);
		} else {
			super.setOnItemClickListener(new ItemClickDelegate(this, listener));
		}
	}

	@Override
	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		if (listener == null) {
			super.setOnItemLongClickListener(null);
		} else {
			super.setOnItemLongClickListener(new ItemLongClickDelegate(this,
					listener));
		}
	}

	@Override
	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		if (listener == null) {
			super.setOnItemSelectedListener(null);
		} else {
			super.setOnItemSelectedListener(new ItemSelectedDelegate(this,
					listener));
		}
	}

	@Override
	public void setOnScrollListener(
			android.widget.AbsListView.OnScrollListener listener) {
		if (listener == null) {
			super.setOnScrollListener(null);
		} else {
			// recordScrollSpeed and flingIfNeeded are called only from ScrollDelegate.onScroll, so
			// they run only while a non-null scroll listener is set.
			super.setOnScrollListener(new ScrollDelegate(this, listener));
		}
	}

	private void initTouchSlop() {
		ViewConfiguration conf = ViewConfiguration.get(getContext());
		touchSlop = conf.getScaledTouchSlop();
	}

	public void setHeader(View header) {
		this.header = header;
		if (this.header != null) {
			// All fading edges are disabled while a header is set
			setFadingEdgeLength(0);
		}
		// A new layout pass measures the header in onMeasure and places it in onLayout.
		requestLayout();
	}

	/**
	 * Chooses how the header shows for the item updateHeader passes in: HEADER_HIDDEN,
	 * HEADER_PINNED at the pinned offset, or HEADER_FORCE_AT_TOP, where updateHeader slides it up
	 * with the item. Positions past getItemCount() - numColumns count as invalid, so with 10 items
	 * and 3 columns only 0 to 7 can show a header.
	 */
	private int getHeaderStateFor(int itemPosition) {
		if (header == null) {
			// Case 1: No header at all
			return HEADER_HIDDEN;
		} else if (itemPosition < 0 || itemPosition > getItemCount()
				- numColumns) {
			// Case 2: Position is no valid item
			return HEADER_HIDDEN;
		} else if (getCount() == 0 || sectionIndexer == null) {
			// Case 3: Not prepared
			return HEADER_HIDDEN;
		} else {
			// Converts the adapter position into a child index for getChildAt.
			int pos = itemPosition - getFirstVisiblePosition();
			int topPinnedViewHeight = getPinnedOffset();
			// The first item hides the header while its top, corrected by scrollOffset, is still
			// at or below the pinned offset.
			if (itemPosition == 0) {
				View child = getChildAt(pos);
				if (child != null
						&& child.getBottom() - scrollOffset >= child.getHeight()
								+ topPinnedViewHeight) {
					return HEADER_HIDDEN;
				}
			}

			// For the last full row the header is pushed once the item's shifted bottom climbs
			// within one header height of the pinned offset.
			if (itemPosition == getItemCount() - numColumns) {
				View child = getChildAt(pos);
				if (child != null
						&& child.getBottom() - scrollOffset <= header
								.getMeasuredHeight() + topPinnedViewHeight) {
					return HEADER_FORCE_AT_TOP; // header gets completely
												// covered
				}
			}

			final int section = sectionIndexer.getSectionForPosition(itemPosition);
			final int nextSectionPosition = sectionIndexer.getPositionForSection(section + 1);
			// The item one row above the next section's start triggers the push: with 3 columns
			// and the next section at position 12, item 9 does; a result of -1 skips this check.
			if (nextSectionPosition != -1
					&& itemPosition == nextSectionPosition - numColumns) {
				return HEADER_FORCE_AT_TOP; // header gets completely covered
			}

			// When the previous item lies in the section just before, this item opens a new
			// section, and the header waits until its top rises to the pinned offset.
			final int prevSection = sectionIndexer.getSectionForPosition(itemPosition - 1);
			if (prevSection != -1 && section == prevSection + 1) {
				if (getChildAt(pos).getTop() - scrollOffset > topPinnedViewHeight) {
					return HEADER_HIDDEN; // first item of a section is still
											// below the pinned offset
				} else {
					return HEADER_PINNED;
				}
			}

			return HEADER_PINNED;
		}
	}

	@Override
	public void setPressed(boolean pressed) {
		// With content shifted, the whole view is redrawn before the pressed state changes.
		if (scrollOffset != 0) {
			invalidate();
		}
		super.setPressed(pressed);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		int saveCount = canvas.save();
		// Children and header are drawn in shifted content coordinates; the header is drawn after
		// the children so it lies on top of them.
		canvas.translate(0, -scrollOffset);
		try {
			super.dispatchDraw(canvas);
			if (headerVisible && header != null) {
				drawChild(canvas, header, getDrawingTime());
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
		// Any exception while drawing is logged and swallowed, and the canvas is still restored to
		// its saved state.
		canvas.restoreToCount(saveCount);
		if (invalidatePending) {
			postInvalidate();
			invalidatePending = false;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Specs are stored before measureHeader, which reads them.
		measuredWidthSpec = widthMeasureSpec;
		measuredHeightSpec = heightMeasureSpec;
		measureHeader();
	}

	/** Measures the header with the specs last given to {@link #onMeasure(int, int)}. */
	private void measureHeader() {
		if (header != null) {
			ViewGroup.LayoutParams lp = header.getLayoutParams();
			// A header without layout params gets full width and wrapped height.
			if (lp == null) {
				lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			header.setLayoutParams(lp);

			final int parentWidthSpec = measuredWidthSpec;
			final int parentHeightSpec = measuredHeightSpec;

			// An ArrayIndexOutOfBoundsException from measuring is logged, and the sizes are still
			// read from the header afterwards.
			try {
				measureChild(header, parentWidthSpec, parentHeightSpec);
			} catch (ArrayIndexOutOfBoundsException e) {
				Logger.logException(e);
			}
			headerWidth = header.getMeasuredWidth();
			headerHeight = header.getMeasuredHeight();
		}
	}

	public void refreshHeader() {
		// Re-measures with the stored specs and puts the header back at the pinned offset with no
		// shift.
		measureHeader();
		layoutHeader(0);
	}

	/** Getting offset for {@link #header} scrolling. */
	private int getPinnedOffset() {
		// The header's resting top sits under the top view when topPinEnabled is set, and at 0
		// otherwise.
		return topPinEnabled ? getTopViewHeight() : 0;
	}

	/**
	 * The argument shifts the header vertically from the pinned offset; passing scrollOffset
	 * cancels the canvas translation in dispatchDraw. Example: pinned offset 60 and scrollOffset
	 * -40 give a layout top of 20, which is drawn at 60.
	 */
	private void layoutHeader(int xScrollingOffset) {
		if (header != null) {
			header.layout(0, getPinnedOffset() + xScrollingOffset, headerWidth,
					getPinnedOffset() + xScrollingOffset + headerHeight);
		}
	}

	private void updateHeader() {
		if (header != null) {
			// Child index i corresponds to adapter position firstChildPosition + i.
			int firstChildPosition = mapPosition(getFirstVisiblePosition());
			final int childCount = getChildCount();

			int viewTop = topPinEnabled ? getTopViewHeight() : 0;
			int childPosition = 0;
			boolean topMostChildfound = false;
			for (int childIndex = 0; childIndex < childCount; childIndex++) {
				// Remember: children are sorted ordered
				final View child = getChildAt(childIndex);
				// Children are ordered top to bottom, so the first whose shifted bottom passes the
				// pinned offset is the topmost one the header can overlap.
				final boolean far = child.getBottom() - scrollOffset > viewTop;
				if (far) {
					childPosition = childIndex;
					topMostChildfound = true;
					break;
				}
			}

			if (!topMostChildfound) {
				// Case 1: No child reaches below the pinned offset
				headerVisible = false;
				return;
			} else {
				// Case 2: There are positions
				int position = firstChildPosition + childPosition;
				int headerState = getHeaderStateFor(position);
				switch (headerState) {
				case HEADER_HIDDEN:
					headerVisible = false;
					break;

				case HEADER_PINNED:
					measureHeader();
					// Re-laying out only when the on-screen top drifts from the pinned offset
					// avoids a layout call on every scroll.
					if (header.getTop() - scrollOffset != getPinnedOffset()) {
						// Reset position if needed
						layoutHeader(scrollOffset);
					}
					headerVisible = true;
					// headerListener is called without a null check, so a listener must be set
					// whenever the header can be pinned or pushed.
					headerListener.onHeaderMoved(header, position, 255);
					break;

				case HEADER_FORCE_AT_TOP:
					View child;
					child = getChildAt(childPosition);
					if (child != null) {
						// childHeight holds the shifted bottom of the child, measured from the top
						// of this view.
						int childHeight = child.getBottom() - scrollOffset;
						int headerMeasuredHeight = getPinnedOffset();
						int headerThicknessOffset = headerMeasuredHeight
								+ header.getHeight();
						int offset = 0;
						int alpha = 255;
						// Once that bottom rises above the header's bottom edge, the header moves
						// up by the gap and fades in step. Example: pinned offset 0, header height
						// 50 and child bottom 30 give offset -20 and alpha 30 * 255 / 50 = 153.
						if (childHeight < headerThicknessOffset) {
							offset = childHeight - headerThicknessOffset;
							alpha = (childHeight - headerMeasuredHeight) * 255
									/ header.getHeight();
						}
						if (header.getTop() - scrollOffset != getPinnedOffset()
								+ offset) {
							layoutHeader(offset + scrollOffset);
						}
						headerVisible = true;
						headerListener.onHeaderMoved(header, position, alpha);
					}
					break;
				}
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Each layout resets the header to its unshifted pinned spot and lets updateHeader move it
		// again.
		super.onLayout(changed, l, t, r, b);

		if (header != null) {
			layoutHeader(0);
			updateHeader();
		}
		if (topPinnedView != null) {
			measureView(topPinnedView);
		}
		if (bottomPinnedView != null) {
			measureView(bottomPinnedView);
		}

		// Only the first layout seeds the values recordScrollSpeed compares against and starts
		// with scrollOffset at -topHeight, drawing content lower by the top view's height;
		// layoutDone also lets onScrollChanged update the header from then on.
		if (!layoutDone) {
			layoutDone = true;
			int topHeight = getTopViewHeight();
			firstScrollCapturedFirstPosition = getFirstVisiblePosition();
			firstScrollCapturedFirstTop = -topHeight;
			firstScrollCapturedLastPosition = getLastVisiblePosition();

			View lastChild = getChildAt(getChildCount() - 1);
			int lastChildTop = lastChild == null ? -topHeight : lastChild
					.getTop() - topHeight;
			firstScrollCapturedLastTop = lastChildTop;
			scrollOffset = -topHeight;
		}
	}

	private void measureView(View v) {
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// Width is capped at the grid's width; a MATCH_PARENT height is exactly the grid's height,
		// WRAP_CONTENT lets the view choose freely, and a fixed height is used exactly.
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(),
				MeasureSpec.AT_MOST);
		int lpHeight = lp.height;
		int h;
		if (lpHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
			h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(),
					MeasureSpec.EXACTLY);
		} else if (lpHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
			h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(),
					MeasureSpec.UNSPECIFIED);
		} else {
			h = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		}
		v.measure(w, h);
	}

	public int mapPosition(int position) {
		// Positions pass through unchanged; the delegates and updateHeader all go through this one
		// mapping.
		return position;
	}

	public void onScrollChanged(int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// Header updates wait for the first onLayout, which sets layoutDone.
		if (layoutDone) {
			updateHeader();
		}
	}

	private int getItemCount() {
		ListAdapter adapter = getAdapter();
		// Reads getAdapter() and gives 0 when no adapter is set.
		return adapter == null ? 0 : adapter.getCount();
	}

	// ~ Overscroll Handling
	// ------------------------------------------------------------------------------------------------------------------------------

	/** Over-scrolling is handled by this view's own touch and fling code. */
	@Override
	protected void onOverScrolled(int deltaX, int deltaY, boolean clampedX,
			boolean clampedY) {
	}

	private Flinger topEffect;
	private Flinger bottomEffect;
	private boolean topPinEnabled = true;
	/**
	 * When either lock is set, onTouchEvent runs its own drag handling; a set lock also lets
	 * scrollTopBy and scrollBottomBy skip their clamps unless called with overScroll.
	 */
	private boolean topOverScrollLocked = false;
	private boolean bottomOverScrollLocked = false;
	private TouchState touchState = TouchState.REST;
	/**
	 * Set when a drag leaves the touch slop and consumed once by applyPendingTopOffset or
	 * applyPendingBottomOffset on the next scroll step.
	 */
	private boolean needsTopOffset = false;
	private boolean needsBottomOffset = false;
	/**
	 * True from touch-down until up or cancel; flingIfNeeded and BottomOverScrollEffect read it.
	 */
	boolean touchActive = false;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result;
		if (topOverScrollLocked || bottomOverScrollLocked) {
            // Find the new cursor position
            int y = (int) ev.getY();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    onTouchDown(y);
                    break;

                case MotionEvent.ACTION_MOVE:
                    boolean scrollProcessed = false;
                    switch (touchState) {
                        // A move arriving without a recorded down starts the gesture here.
                        case REST:
                            onTouchDown(y);
                            break;

                        case DOWN:

                            final int yDiff = y - downTouchY;
                            // Leaving the slop starts over-scrolling: with a slop of 8, a drag of
                            // 10 px qualifies while 9 does not.
                            if (Math.abs(yDiff) > touchSlop + 1) {
                                lastTouchY = y;
                                touchState = TouchState.OVERSCROLL;
                                // Dragging up marks the children to be realigned to the top edge,
                                // dragging down to the bottom edge, before the first scroll step.
                                if (yDiff < 0) {
                                    needsTopOffset = true;
                                } else {
                                    needsBottomOffset = true;
                                }
                            }
                            break;

                        case OVERSCROLL:
                            scrollProcessed = onTouchMove(y);
                            break;
                        default:
                            break;
                    }
                    // A handled move returns here without reaching GridView.
                    if (scrollProcessed) {
                        return true;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    touchState = TouchState.REST;
                    touchActive = false;
                    onTouchUp();
                    break;
            }

            // Every other event reaches GridView shifted by scrollOffset so its hit tests match
            // the drawn positions.
            result = dispatchOffsetTouch(ev, scrollOffset);
        } else {
            result = super.onTouchEvent(ev);
        }
		return result;
	}

	/**
	 * Dispatch touch events
	 * 
	 * @param e
	 *            event
	 * @param offset
	 *            nominal offset for child items
	 * @return true if this view consumed event
	 */
	private boolean dispatchOffsetTouch(MotionEvent e, final int offset) {
		final boolean result;
		if (offset != 0) {
			// A copy is shifted so the caller's event is left untouched, and it is recycled after
			// use. Example: with scrollOffset -100, a touch at y 150 lands at content y 50.
			MotionEvent offsetEvent = MotionEvent.obtain(e);
			offsetEvent.offsetLocation(0, offset);
			result = super.onTouchEvent(offsetEvent);
			offsetEvent.recycle();
		} else {
			result = super.onTouchEvent(e);
		}
		return result;
	}

	private void onTouchDown(int y) {
		touchState = TouchState.DOWN;
		downTouchY = y;
		lastTouchY = y;
		needsTopOffset = false;
		needsBottomOffset = false;
		touchActive = true;

		if (bottomEffect != null) {
			// A new touch stops both effects before any dragging starts.
			bottomEffect.finish();
		}
		if (topEffect != null) {
			topEffect.finish();
		}
	}

	/** Springs back an over-scrolled top or bottom. */
	private void onTouchUp() {
		int topHeight = getTopViewHeight();
		if (topState == HeaderState.OVER_SCROLLED) {
			// Overscrolled, need to snap back
			topEffect.springBack(scrollOffset, -topHeight);
		} else if (bottomState == HeaderState.OVER_SCROLLED) {
			// For the bottom, a negative footerOffset moves the target: topHeight 100 and
			// footerOffset -30 give -70.
			int bottomOverScroll = footerOffset < 0 ? -topHeight - footerOffset
			        : -topHeight;
			topEffect.springBack(scrollOffset, bottomOverScroll);
		}
	}

	private int lastTouchY;

	private boolean onTouchMove(int y) {
		// Distance since the previous move, not since touch-down.
		int yDiff = y - lastTouchY;
		lastTouchY = y;
		boolean result = false;
		if (yDiff < 0) {
			// Scrolling down (moving point up)
			// The bottom is tried first, then the top.
			if (bottomState == HeaderState.JOINTED
			        || bottomState == HeaderState.UNDER_LAYING
			        || bottomState == HeaderState.OVER_SCROLLED) {
				result = scrollBottomBy(yDiff, false);
			} else if (topState == HeaderState.OVER_SCROLLED
			        || topState == HeaderState.UNDER_LAYING) {
				result = scrollTopBy(yDiff, false);
			}
		} else if (yDiff > 0) {
			// Scrolling up (moving point down)
			if (topState == HeaderState.JOINTED
			        || topState == HeaderState.UNDER_LAYING
			        || topState == HeaderState.OVER_SCROLLED) {
				result = scrollTopBy(yDiff, false);
			} else if (bottomState == HeaderState.UNDER_LAYING
			        || bottomState == HeaderState.OVER_SCROLLED) {
				// Bottom is in the under laying state or is overscrolled, handle
				// it
				result = scrollBottomBy(yDiff, false);
			}
		}
		return result;
	}

	/* package */boolean scrollTopBy(int yOffset, boolean overScroll) {
		// yOffset is subtracted from scrollOffset; false is returned when an upward step pushes it
		// past 0, leaving the motion to the list, then the offset is clamped to at most 0.
		// Example: offset -20, topHeight 100 and yOffset -30 give 10, so false, clamped to 0.
		boolean result = true;
		applyPendingTopOffset();

		scrollOffset -= yOffset;
		if (yOffset < 0 && scrollOffset > 0) {
			result = false;
		}
		scrollOffset = Math.min(scrollOffset, 0);

		if (!topOverScrollLocked || overScroll) {
			// Keep within the height of the top view
			scrollOffset = Math.max(scrollOffset, -getTopViewHeight());
		}

		invalidateParent();
		invalidate();
		// The header is placed after updateScrollState so it uses the offset as that method clamps
		// it.
		updateScrollState();
		updateHeader();

		return result;
	}

	private void applyPendingTopOffset() {
		if (needsTopOffset) {
			if (getChildCount() > 0) {
				View topChild = getChildAt(0);
				if (topChild != null) {
					// Shifts every child by the first child's top so that child starts at 0, then
					// requests a layout.
					int offset = topChild.getTop();
					for (int i = 0; i < getChildCount(); i++) {
						getChildAt(i).offsetTopAndBottom(-offset);
					}
					requestLayout();
				}
			}
			needsTopOffset = false;
		}
	}

	final boolean scrollBottomBy(int yOffset, boolean overScroll) {
		boolean result = true;
		applyPendingBottomOffset();

		scrollOffset -= yOffset;
		// A downward step that takes the offset below 0 returns false, handing the motion back to
		// the list.
		if (yOffset > 0 && scrollOffset < 0) {
			result = false;
		}
		if (!bottomOverScrollLocked || overScroll) {
			int topHeight = getTopViewHeight();
			int bottomHeight = getBottomViewHeight();
			final int bottomOverScroll;
			// Upper limit on scrollOffset: -topHeight when the content leaves room (footerOffset
			// >= 0), -topHeight - footerOffset while the shortfall is smaller than both views
			// together, else bottomHeight. Example: top 100, bottom 80 and footerOffset -50 give
			// -50.
			if (footerOffset >= 0) {
				bottomOverScroll = -topHeight;
			} else if (footerOffset > -topHeight - bottomHeight) {
				bottomOverScroll = -topHeight - footerOffset;
			} else {
				bottomOverScroll = Math.min(scrollOffset,
				        getBottomViewHeight());
			}

			scrollOffset = Math.min(scrollOffset, bottomOverScroll);
		}
		invalidateParent();
		invalidate();
		updateScrollState();
		updateHeader();

		return result;
	}

	private void applyPendingBottomOffset() {
		if (needsBottomOffset) {
			if (getChildCount() > 0) {
				View lastChild = getChildAt(getChildCount() - 1);
				if (lastChild != null) {
					// Moves every child by the gap between the last child's bottom and this view's
					// bottom, aligning them.
					int offset = lastChild.getBottom() - getHeight();
					for (int i = 0; i < getChildCount(); i++) {
						getChildAt(i).offsetTopAndBottom(-offset);
					}
					requestLayout();
				}
			}
			needsBottomOffset = false;
		}
	}

	/**
	 * Has side-effects of updating {@link #footerOffset} and setting the state
	 * of both overscroll handlers.
	 */
	/* package */final void updateScrollState() {
		// Classifies each edge and clamps scrollOffset; in the middle of the list both off-edge
		// branches run, forcing scrollOffset to 0.
		int topHeight = getTopViewHeight();
		int bottomHeight = getBottomViewHeight();
		boolean topAtTargetForBottom = false;
		if (isAtTop()) {
			View topChild = getChildAt(0);
			if (topChild == null) {
				scrollOffset = Math.max(scrollOffset, 0);
				footerOffset = getHeight() - topHeight - bottomHeight;
				setTopState(HeaderState.JOINTED);
			} else {
				// Where the first child appears on screen: below 0 is OFFSCREEN, 0 JOINTED, up to
				// topHeight UNDER_LAYING, beyond it OVER_SCROLLED. Example: topHeight 100,
				// scrollOffset -100 and child top 0 give 100, so UNDER_LAYING with
				// topAtTargetForBottom set.
				int childTop = topChild.getTop() - scrollOffset;
				if (childTop < 0) {
					// Top is scrolling off screen
					scrollOffset = Math.max(scrollOffset, 0);
					setTopState(HeaderState.OFFSCREEN);
				} else if (childTop == 0) {
					setTopState(HeaderState.JOINTED);
				} else if (childTop <= topHeight) {
					if (childTop == topHeight) {
						topAtTargetForBottom = true;
					}
					// Top is under laying
					setTopState(HeaderState.UNDER_LAYING);
				} else {
					// Top is over scrolled
					setTopState(HeaderState.OVER_SCROLLED);
				}
			}
		} else {
			scrollOffset = Math.max(scrollOffset, 0);
			// We're not at the top of the list; top is scrolling off screen
			setTopState(HeaderState.OFFSCREEN);
		}

		if (isAtBottom()) {
			View bottomChild = getChildAt(getChildCount() - 1);
			if (bottomChild == null) {
				if (topAtTargetForBottom) {
					footerOffset = getHeight() - topHeight - bottomHeight;
				}
				setBottomState(HeaderState.JOINTED);
			} else {
				int bottom = bottomChild.getBottom();
				// Room left below the last child after reserving both views' heights; negative
				// when the content overflows that.
				footerOffset = getHeight() - bottom - topHeight - bottomHeight;
				// Example: height 800, last bottom 700 and views of 100 and 80 give footerOffset
				// -80; with scrollOffset -100 the shifted bottom is 800, so JOINTED.
				int bottomPosition = footerOffset > 0 ? bottom + footerOffset
				        - scrollOffset : bottom - scrollOffset;
				if (bottomPosition > getHeight()) {
					// Bottom is scrolling
					scrollOffset = Math.min(scrollOffset, 0);
					setBottomState(HeaderState.OFFSCREEN);
				} else if (bottomPosition == getHeight()) {
					setBottomState(HeaderState.JOINTED);
				} else if (bottomPosition >= getHeight() - bottomHeight) {
					// Bottom is under laying
					setBottomState(HeaderState.UNDER_LAYING);
				} else {
					// Bottom is over scrolled
					setBottomState(HeaderState.OVER_SCROLLED);
				}
			}
		} else {
			scrollOffset = Math.min(scrollOffset, 0);
			if (topState == HeaderState.JOINTED) {
				footerOffset = -topHeight - bottomHeight;
			}
			setBottomState(HeaderState.OFFSCREEN);
		}
	}

	private boolean isAtTop() {
		// No children means not at the top, even for an empty adapter.
		if (getChildCount() == 0) {
			return false;
		}

		return getFirstVisiblePosition() == 0;
	}

	private boolean isAtBottom() {
		if (getChildCount() == 0) {
			return false;
		}

		int listCount = getItemCount();
		int lastViewBottom = getChildAt(getChildCount() - 1).getBottom();
		int parentBottom = getHeight() - getPaddingBottom();

		// At the bottom only when the last adapter item is laid out and its bottom sits inside the
		// bottom padding.
		return getChildCount() + getFirstVisiblePosition() == listCount //
		        && lastViewBottom <= parentBottom;
	}

	private void setTopState(HeaderState state) {
		if (topState != state) {
			topState = state;
		}
	}

	private void setBottomState(HeaderState state) {
		if (bottomState != state) {
			bottomState = state;
		}
	}

	private View topPinnedView;
	private View bottomPinnedView;
	/** Used by flingers to determine fling distance and velocity. */
	private int firstScrollCapturedFirstPosition = 0;
	private int firstScrollCapturedLastPosition = 0;
	/**
	 * 0 means no sample yet, so the first recordScrollSpeed call yields a velocity of 0.
	 */
	private long firstScrollCapturedTime = 0;
	private int firstScrollCapturedFirstTop;
	private int firstScrollCapturedLastTop;

	private float velocityY;
	private boolean headerVisible;
	HeaderState topState;
	HeaderState bottomState;
	private int footerOffset;
	private boolean layoutDone = false;
	private boolean invalidatePending = false;

	/**
	 * Measures how far the content moved since the previous call, in pixels per millisecond, then
	 * stores the current first and last rows for the next call. The previous first item is tracked
	 * if still visible, else the previous last item; a jump past both counts as one view height.
	 */
	final void recordScrollSpeed() {
		int firstPosition = getFirstVisiblePosition();
		int lastPosition = getLastVisiblePosition();

		View firstChild = getChildAt(0);
		View lastChild = getChildAt(getChildCount() - 1);
		int firstTop = firstChild == null ? -scrollOffset : firstChild.getTop()
		        - scrollOffset;
		int lastTop = lastChild == null ? -scrollOffset : lastChild.getTop()
		        - scrollOffset;

		long now = System.currentTimeMillis();

		if (firstScrollCapturedTime != 0) {
			int distance;
			if (firstScrollCapturedFirstPosition > lastPosition) {
				distance = -getHeight();
			} else if (firstScrollCapturedFirstPosition >= firstPosition) {
				View lastTime = getChildAt(firstScrollCapturedFirstPosition
				        - firstPosition);
				if (lastTime == null) {
					distance = firstScrollCapturedFirstTop - scrollOffset;
				} else {
					// Example: previous top 200, current top 150, scrollOffset 0 and 50 ms apart
					// give distance 50 and velocityY 1.0.
					distance = firstScrollCapturedFirstTop
					        - lastTime.getTop() + scrollOffset;
				}
			} else if (firstScrollCapturedLastPosition >= firstPosition) {
				View lastTime = getChildAt(firstScrollCapturedLastPosition
				        - firstPosition);
				if (lastTime == null) {
					distance = firstScrollCapturedLastTop - scrollOffset;
				} else {
					distance = firstScrollCapturedLastTop - lastTime.getTop()
					        + scrollOffset;
				}
			} else {
				distance = getHeight();
			}
			velocityY = (float) distance / (now - firstScrollCapturedTime);
		} else {
			velocityY = 0;
		}

		firstScrollCapturedTime = now;
		firstScrollCapturedFirstPosition = firstPosition;
		firstScrollCapturedLastPosition = lastPosition;
		firstScrollCapturedFirstTop = firstTop;
		firstScrollCapturedLastTop = lastTop;
	}

	final void flingIfNeeded() {
		// Flings only after the finger is lifted, and zeroes velocityY so one recorded speed is
		// flung once.
		if ((topState == HeaderState.JOINTED || topState == HeaderState.UNDER_LAYING)
		        && velocityY < 0) {
			if (!touchActive) {
				bottomEffect.fling(scrollOffset, velocityY, getContext());
				velocityY = 0;
			}
		} else if ((bottomState == HeaderState.JOINTED || bottomState == HeaderState.UNDER_LAYING)
		        && velocityY > 0) {
			if (!touchActive) {
				bottomEffect.fling(scrollOffset, velocityY, getContext());
				velocityY = 0;
			}
		}
	}

	// ~ Utility Methods
	// ------------------------------------------------------------------------------------------------------------------------------

	private void invalidateParent() {
		final ViewParent parent = getParent();
		if (parent != null && parent instanceof View) {
			((View) parent).invalidate();
		}
	}

	// ~ Constructor
	// -----------------------------------------------------------------------------------------------------------------------------

	public PinnedHeaderGridView(Context context) {
		super(context);
		// Every constructor sets up both effects with this view as owner and target and reads the
		// touch slop, so new setup belongs in all three.
		topEffect = new TopOverScrollEffect(this, this);
		bottomEffect = new BottomOverScrollEffect(this, this);

		initTouchSlop();
	}

	public PinnedHeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		topEffect = new TopOverScrollEffect(this, this);
		bottomEffect = new BottomOverScrollEffect(this, this);

		initTouchSlop();
	}

	public PinnedHeaderGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		topEffect = new TopOverScrollEffect(this, this);
		bottomEffect = new BottomOverScrollEffect(this, this);

		initTouchSlop();
	}
}
