/*
 * ListView that draws its rows shifted by a vertical offset, so a band above the first row and
 * below the last can be pulled into view, and can draw a pinned section header over the top rows.
 * scrollOffset is the shared state: dispatchDraw translates the canvas by it, dispatchTouchEvent
 * maps touches back, and overscrollTop and overscrollBottom change and clamp it. On each scroll,
 * InternalScrollListener calls updateScrollVelocity, updateStates and startFling. The edge states
 * updateStates sets decide which edge touch and both flingers move. updatePinnedHeader picks a
 * header state for the first visible row and lays out and fades the header.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

public class PinnedHeaderListView extends ListView {
	/**
	 * Time of the previous velocity sample in ms; 0 means no sample yet, so the first sample sets
	 * velocity to 0.
	 */
	private long lastSampleTime;
	/**
	 * Pixels per millisecond from updateScrollVelocity: positive when rows move up, negative when
	 * they move down. It is zeroed once handed to a fling.
	 */
	private float scrollVelocity;
	private HeaderUpdateListener headerUpdateListener;
	private SectionIndexer sectionIndexer;
	/**
	 * Listener given through setOnScrollListener; InternalScrollListener forwards each callback to
	 * it after its own work.
	 */
	OnScrollListener userScrollListener;
	private View pinnedHeader;
	private int headerHeight;
	private int headerWidth;
	/**
	 * Last specs from onMeasure, -1 before the first one; measureHeader reuses them for the pinned
	 * header.
	 */
	private int widthSpec = -1;
	private int heightSpec = -1;
	private boolean drawPinnedHeader;
	private boolean useHeaderHeight = true;
	private boolean topLocked = false;
	private boolean bottomLocked = false;
	private int lastTouchY;
	private int touchDownY;
	private int touchSlop;
	private TouchState touchState = TouchState.REST;
	/**
	 * Vertical drawing shift. dispatchDraw translates by -scrollOffset and touches get
	 * +scrollOffset, so a negative value moves rows down; -40 shows 40 px above the first row's
	 * laid-out position.
	 */
	private int scrollOffset;
	/**
	 * Space left under the last row after reserving the header and footer heights, set in
	 * updateStates; negative when rows reach past it.
	 */
	private int bottomOffset;
	private View topHeader;
	private View bottomFooter;
	/**
	 * Set when a drag leaves the touch slop; the next overscroll call first realigns the children
	 * to the edge.
	 */
	private boolean adjustTopPending = false;
	private boolean adjustBottomPending = false;
	private int lastFirstPosition;
	private int lastLastPosition;
	private int lastFirstTop;
	private int lastLastTop;
	/**
	 * Edge states read by the flingers and by touch handling; both stay null until updateStates
	 * first runs.
	 */
	OverscrollState topState;
	OverscrollState bottomState;
	/**
	 * Set on touch down and cleared on up or cancel in the locked touch path. BottomFlinger stops
	 * while it is set, and startFling waits for it to clear.
	 */
	boolean touching = false;

	private boolean needsRedraw = false;
	private boolean initialized;
	/**
	 * TopFlinger settles an over-scrolled edge after release; BottomFlinger carries a scroll's
	 * velocity into an edge.
	 */
	private Flinger topFlinger = new TopFlinger(this, this);
	private Flinger bottomFlinger = new BottomFlinger(this, this);

	public PinnedHeaderListView(Context context) {
		super(context);
		init();
	}

	
	/**
	 * Zero when no top header is set; otherwise the height from its last measureView in onLayout.
	 */
	public int getHeaderHeight() {
		return topHeader == null ? 0 : topHeader.getMeasuredHeight();
	}

	public int getFooterHeight() {
		return bottomFooter == null ? 0 : bottomFooter.getMeasuredHeight();
	}
	
	/**
	 * The slop sets how far a drag must move before it becomes an overscroll.
	 */
	private void init() {
		setOnScrollListener(new InternalScrollListener(this));
		touchSlop=ViewConfiguration.get(getContext()).getScaledTouchSlop();
	
	}

	// 0: header hidden, 1: header pinned at the top, 2: header pushed up by the next section
	private int getHeaderStateForPosition(int position) {
		if (pinnedHeader != null) {
			int dataCount = getDataCount();
			if (position >= 0 && position <= dataCount - 1) {
				if (getCount() == 0) {
					return 0;
				}

				if (sectionIndexer == null) {
					return 0;
				}
				// Converts the data position to a child index by adding header views and
				// subtracting the first visible position.
				int childPosition = getHeaderViewsCount() + position - getFirstVisiblePosition();
				int headerOffset = getHeaderOffset();
				// For the first row, the header stays hidden while the row's drawn top (bottom -
				// scrollOffset - height) is at or below headerOffset; e.g. offset 0, drawn top 12
				// gives 0.
				if (position == 0) {
					View topChild = getChildAt(childPosition);
					if (topChild != null && topChild.getBottom() - scrollOffset >= topChild.getHeight() + headerOffset) {
						return 0;
					}
				}
				// The last row pushes the header up once its drawn bottom is no lower than the
				// header height plus headerOffset.
				if (position == dataCount - 1) {
					View bottomChild = getChildAt(childPosition);
					if (bottomChild != null && bottomChild.getBottom() - scrollOffset <= pinnedHeader.getMeasuredHeight() + headerOffset) {
						return 2;
					}
				}
				int section = sectionIndexer.getSectionForPosition(position);
				int nextSectionPosition = sectionIndexer.getPositionForSection(section + 1);
				// The row just before the next section's first position pushes the header; -1
				// means there is no next section.
				if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
					return 2;
				}
				// Holds the section of position - 1. Unless this row's section is exactly one more
				// than that, the header is pinned.
				int prevSectionPosition = sectionIndexer.getSectionForPosition(position - 1);
				if (prevSectionPosition == -1 || section != prevSectionPosition + 1) {
					return 1;
				} else {
					// A row starting a new section pins the header only once its drawn top reaches
					// headerOffset; e.g. top 30, scrollOffset 0, offset 0 keeps it hidden.
					int topOffset = getChildAt(childPosition).getTop();
					if (topOffset - scrollOffset <= headerOffset) {
						return 1;
					} else {
						return 0;
					}
				}
			}

		}
		return 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Kept so measureHeader can measure the pinned header with the same specs outside
		// onMeasure.
		widthSpec = widthMeasureSpec;
		heightSpec = heightMeasureSpec;
		measureHeader();
	}

	private void measureHeader() {
		if (pinnedHeader != null) {
			ViewGroup.LayoutParams paramaters = pinnedHeader.getLayoutParams();
			if (paramaters == null) {
				paramaters = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			}
			pinnedHeader.setLayoutParams(paramaters);
			// A failure measuring the header goes to Logger.error, and whatever size was measured
			// before is read below.
			try {
				measureChild(pinnedHeader, widthSpec, heightSpec);
			} catch (ArrayIndexOutOfBoundsException aie) {
				Logger.error(aie);
			}
			
			headerWidth = pinnedHeader.getMeasuredWidth();
			headerHeight = pinnedHeader.getMeasuredHeight();
		}
	}

	/**
	 * With useHeaderHeight set, the pinned header sits below the top header band rather than at
	 * the very top.
	 */
	private int getHeaderOffset() {
		return useHeaderHeight ? getHeaderHeight() : 0;
	}

	private void layoutHeader(int offset) {
		if (pinnedHeader != null) {
			// Places the header at headerOffset + offset with its measured size; dispatchDraw then
			// shifts it by scrollOffset along with the rows.
			pinnedHeader.layout(0, getHeaderOffset() + offset, headerWidth, getHeaderOffset() + offset + headerHeight);
		}
	}

	public void updatePinnedHeader() {
		if (pinnedHeader == null)
			return;
		int firstVisiblePosition = getFirstVisiblePosition();
		int listPosition = positionWithoutHeaders(firstVisiblePosition);
		int childCount = getChildCount();
		int firstVisibleChild = 0;
		int minOffset = useHeaderHeight ? getHeaderHeight() : 0;
		boolean found = false;
		// Finds the first child whose drawn bottom lies below minOffset, the first row not covered
		// by the top header band; if there is none, the header is hidden.
		for (int i = 0; i < childCount; i++) {
			if (getChildAt(i).getBottom() - scrollOffset > minOffset) {
				firstVisibleChild = i;
				found = true;
				break;
			}
		}

		if (!found) {
			drawPinnedHeader = false;
			return;
		}
		// listPosition now names that row as a data position.
		listPosition += firstVisibleChild;
		int state = getHeaderStateForPosition(listPosition);
		switch (state) {
		case 0:
			drawPinnedHeader = false;
			break;
		case 1:
			measureHeader();
			// Re-lays out only when the drawn top is off headerOffset, so a header already in
			// place is not laid out again on each scroll.
			if (pinnedHeader.getTop() - scrollOffset != getHeaderOffset()) {
				layoutHeader(scrollOffset);
			}
			drawPinnedHeader = true;
			headerUpdateListener.onHeaderUpdate(pinnedHeader, listPosition, 255);
			break;
		case 2:
			View firstBottomChild = getChildAt(firstVisibleChild);
			if (firstBottomChild != null) {
				int headerTop = 0;
				// In state 2 the header slides up with the row's bottom and fades. E.g. height 40,
				// offset 0, bottom 30 gives headerTop -10 and alpha 30*255/40 = 191.
				int bottom = firstBottomChild.getBottom() - scrollOffset;
				int offset = getHeaderOffset();
				int pos = pinnedHeader.getHeight() + offset;
				int alpha = 255;
				if (bottom < pos) {
					headerTop = bottom - pos;
					alpha = (bottom - offset) * 255 / pinnedHeader.getHeight();
				}
				if (pinnedHeader.getTop() - scrollOffset != getHeaderOffset() + headerTop) {
					layoutHeader(headerTop + scrollOffset);
				}

				drawPinnedHeader = true;
				headerUpdateListener.onHeaderUpdate(pinnedHeader, listPosition, alpha);
			}
			break;
		}

	}

	public int positionWithoutHeaders(int pos) {
		return pos - getHeaderViewsCount();
	}

	/**
	 * Measures the top header or footer against the list. Width is at most the list's width.
	 * Height is exact for a fixed or MATCH_PARENT size and unbounded for WRAP_CONTENT.
	 */
	private void measureView(View view) {
		ViewGroup.LayoutParams p = view.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(),
				MeasureSpec.AT_MOST);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else if (lpHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(),
					MeasureSpec.EXACTLY);
		} else if (lpHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(),
					MeasureSpec.UNSPECIFIED);
		} else {
			// Any other value, including 0, becomes an exact height.
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		}
		view.measure(childWidthSpec, childHeightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (pinnedHeader != null) {
			// Resets the header to offset 0, then updatePinnedHeader compares against that fresh
			// position.
			layoutHeader(0);
			updatePinnedHeader();
		}
		// The top header and footer are remeasured on every layout; getHeaderHeight and
		// getFooterHeight read these sizes.
		if (topHeader != null) {
			measureView(topHeader);
		}
		if (bottomFooter != null) {
			measureView(bottomFooter);
		}
		// First layout only: seeds the velocity samples and starts scrollOffset at minus the
		// header height, so the top header band shows above the first row.
		if(!initialized){
			initialized = true;
			int headerHeight = getHeaderHeight();
			lastFirstPosition=getFirstVisiblePosition();
			lastFirstTop=-headerHeight;
			lastLastPosition=getLastVisiblePosition();
			View v=getChildAt(getChildCount()-1);
			lastLastTop=v==null?-headerHeight:v.getTop()-headerHeight;
			scrollOffset=-headerHeight;
		}
	}

	@Override
	public ViewParent invalidateChildInParent(int[] location, Rect r) {
		// Any child invalidation makes dispatchDraw post one more invalidate after drawing, so the
		// whole translated content is redrawn.
		needsRedraw = true;
		return super.invalidateChildInParent(location, r);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		int state = canvas.save();
		// Rows and pinned header shift together; the header is drawn after the rows so it covers
		// them.
		canvas.translate(0, -scrollOffset);

		try {
			super.dispatchDraw(canvas);
			if (drawPinnedHeader && pinnedHeader != null) {
				drawChild(canvas, pinnedHeader, getDrawingTime());
			}

		} catch (Exception e) {
			Logger.error(e);
		}

		canvas.restoreToCount(state);
		if (needsRedraw) {
			postInvalidate();
			needsRedraw = false;
		}
	}

	/**
	 * Left empty, so the platform's overscroll callback changes no scroll position; all shifting
	 * goes through scrollOffset.
	 */
	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
	} // do nothing

	@Override
	public void setPressed(boolean pressed) {
		// A shifted list redraws on press changes, since the pressed row is drawn at a translated
		// spot.
		if (scrollOffset != 0) {
			invalidate();
		}
		super.setPressed(pressed);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean dispatchUp;
		// Maps touches into layout coordinates; e.g. scrollOffset -40 turns a touch at y 100 into
		// 60. The copy is recycled after dispatch, leaving the caller's event as it was.
		if (scrollOffset != 0) {
			MotionEvent offsetEvent = MotionEvent.obtain(event);
			offsetEvent.offsetLocation(0, scrollOffset);
			dispatchUp = super.dispatchTouchEvent(offsetEvent);
			offsetEvent.recycle();
		} else {
			dispatchUp = super.dispatchTouchEvent(event);
		}
		return dispatchUp;
	} 

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The custom drag path runs only while an edge is locked; otherwise ListView handles the
		// event.
		if (topLocked || bottomLocked) {
			int action = event.getAction();
			// Undoes the shift added in dispatchTouchEvent, giving the on-screen y.
			int y = (int) event.getY() - scrollOffset;
			switch (action) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				touchState = TouchState.REST;
				touching = false;
				handleTouchUp();
				break;
			case MotionEvent.ACTION_DOWN:
				handleTouchDown(y);
				break;
			case MotionEvent.ACTION_MOVE:
				switch (touchState) {
				case REST:
					handleTouchDown(y);
					break;
				case DOWN:
					int deltaY = y - touchDownY;
					// Once the drag passes slop plus 1 px it becomes an overscroll. Dragging up
					// flags a top realign and dragging down a bottom realign, applied by the next
					// overscroll call.
					if (Math.abs(deltaY) > touchSlop + 1) {
						lastTouchY = y;
						touchState = TouchState.OVERSCROLL;
						if (deltaY < 0) {
							adjustTopPending = true;
						} else {
							adjustBottomPending = true;
						}
					}
					break;
				case OVERSCROLL:
					// The event is consumed when the list has no data rows or a move changed an
					// offset; otherwise ListView scrolls as usual.
					if (isAllItemsFit() || handleTouchMove(y)) {
						return true;
					}
				}
			}
		}

		return super.onTouchEvent(event);
	}

	private void handleTouchDown(int y) {
		updateStates();
		touchState = TouchState.DOWN;
		touchDownY = y;
		lastTouchY = y;
		adjustTopPending = false;
		adjustBottomPending = false;
		touching = true;
		// Both flingers stop so a running animation does not move the offset under the finger.
		if (bottomFlinger != null) {
			bottomFlinger.stop();
		}
		if (topFlinger != null) {
			topFlinger.stop();
		}
	}

	private void handleTouchUp() {
		int headerHeight = getHeaderHeight();
		if (topState == OverscrollState.OVER_SCROLLED) {
			// An over-scrolled top settles back to minus the header height, leaving the top header
			// fully shown.
			topFlinger.startScroll(scrollOffset, -headerHeight);
		} else if (bottomState == OverscrollState.OVER_SCROLLED) {
			// The bottom target leaves the footer band showing; e.g. header 40, bottomOffset -30
			// gives -40 + 30 = -10. Both cases use topFlinger, whose steps move whichever edge is
			// over-scrolled.
			int v = bottomOffset < 0 ? -headerHeight - bottomOffset : -headerHeight;
			topFlinger.startScroll(scrollOffset, v);
		}
	}
	
	private boolean handleTouchMove(int y) {
		boolean canOverscroll = false;
		// Delta is measured from the previous move, not from touch down.
		int deltaY = y - lastTouchY;
		lastTouchY = y;
		// Dragging up moves a reached bottom edge first, else a top edge that is underlaying or
		// over-scrolled. Dragging down moves a reached top edge first, else a bottom edge past
		// jointed. If no case applies, or the delta is zero, it returns false.
		if (deltaY < 0) {
			if (bottomState == OverscrollState.JOINTED || bottomState == OverscrollState.UNDER_LAYING || bottomState == OverscrollState.OVER_SCROLLED) {
				canOverscroll = overscrollBottom(deltaY, false);
			} else {
				if (topState == OverscrollState.OVER_SCROLLED || topState == OverscrollState.UNDER_LAYING) {
					canOverscroll = overscrollTop(deltaY, false);
				}
			}
		} else if (deltaY > 0) {
			if (topState == OverscrollState.JOINTED || topState == OverscrollState.UNDER_LAYING || topState == OverscrollState.OVER_SCROLLED) {
				canOverscroll = overscrollTop(deltaY, false);
			} else if (bottomState == OverscrollState.UNDER_LAYING || bottomState == OverscrollState.OVER_SCROLLED) {
				canOverscroll = overscrollBottom(deltaY, false);
			}
		}
		return canOverscroll;
	}

	private boolean isAllItemsFit() {
		boolean itemsVisisble = isFirstItemVisible() && isLastItemVisible();
		// True only when both ends are visible and the adapter holds nothing but header and footer
		// views.
		int adjustment = getAdapter().getCount() - getHeaderViewsCount() - getFooterViewsCount();
		return itemsVisisble && adjustment == 0;
	}

	private int getAdapterCount() {
		ListAdapter l = getAdapter();
		return l == null ? 0 : l.getCount();
	}

	private int getDataCount() {
		ListAdapter l = getAdapter();
		if (l instanceof HeaderViewListAdapter) {
			// Data rows exclude header and footer views; no adapter counts as 0.
			return l.getCount() - getHeaderViewsCount() - getFooterViewsCount();
		} else {
			return l == null ? 0 : l.getCount();
		}
	}

	@Override
	public void setOnScrollListener(OnScrollListener onScrollListener) {
		// Only the internal listener reaches ListView. Any other listener is stored and called
		// from it, so a caller cannot replace the internal one.
		if (onScrollListener instanceof InternalScrollListener) {
			super.setOnScrollListener(onScrollListener);
		} else {
			this.userScrollListener = onScrollListener;
		}
	}

	final boolean overscrollTop(int deltaY, boolean forced) {
		// A pending realign runs before the offset moves.
		applyTopAdjust();
		scrollOffset-=deltaY;
		// Rows never shift up from their layout here. Unless the top is locked and the call is not
		// forced, the shift is capped at the header height. E.g. offset -10, delta 50, header 40
		// gives -60, capped to -40.
		scrollOffset=Math.min(scrollOffset, 0);
		if(!topLocked || forced){
			scrollOffset=Math.max(scrollOffset, -getHeaderHeight());
		}
		// Invalidates both the list and its parent, then refreshes the states and pinned header
		// for the new offset; the method always returns true.
		invalidateParent();
		invalidate();
		updateStates();
		updatePinnedHeader();
		return true;
	}
	private void applyTopAdjust() {
		if (adjustTopPending) {
			if (getChildCount() > 0) {
				View v = getChildAt(0);
				if (v != null) {
					int orig = v.getTop();
					for (int i = 0; i < getChildCount(); i++) {
						// Moves every child so the first child's top lands at 0; e.g. top -25
						// shifts all children by +25. The flag clears even with no children.
						getChildAt(i).offsetTopAndBottom(-orig);
					}
					requestLayout();
				}
			}
			adjustTopPending = false;
		}
	}

	final boolean overscrollBottom(int deltaY, boolean forced) {
		applyBottomAdjust();
		scrollOffset-=deltaY;
		if(!bottomLocked || forced){
			int headerHeight=getHeaderHeight();
			int footerHeight = getFooterHeight();
			int min=0;
			// The upper cap depends on the room under the rows. bottomOffset >= 0 caps at -header.
			// Between -(header+footer) and 0 the cap is -header - bottomOffset, e.g. header 40,
			// footer 30, bottomOffset -20 gives -20. Otherwise the cap is the footer height, and
			// no lower cap is applied.
			if(bottomOffset>=0){
				min=-headerHeight;
			}else if(bottomOffset>-headerHeight-footerHeight){
				min=-headerHeight-bottomOffset;
			}else{
				min=Math.min(scrollOffset, getFooterHeight());
			}
			scrollOffset=Math.min(scrollOffset,min);
		}
		invalidateParent();
		invalidate();
		updateStates();
		updatePinnedHeader();
		return true;
	}

	private void applyBottomAdjust() {
		if (adjustBottomPending) {
			if (getChildCount() > 0) {
				View v = getChildAt(getChildCount() - 1);
				if (v != null) {
					// Shift that aligns the last child's bottom with the list's bottom; e.g.
					// bottom 1030 in a 1000 px list moves all children up by 30.
					int orig = v.getBottom() - getHeight();
					for (int i = 0; i < getChildCount(); i++) {
						getChildAt(i).offsetTopAndBottom(-orig);
					}
					requestLayout();
				}
			}
			adjustBottomPending = false;
		}

	}

	/**
	 * Classifies the top edge before the bottom, since the bottom branch reads topState and
	 * topJoined. It also clamps scrollOffset to at least 0 when the top row is hidden or passed,
	 * and at most 0 when the bottom row is past the view or hidden.
	 */
	final void updateStates() {
		int headerHeight = getHeaderHeight();
		int footerHeight = getFooterHeight();
		boolean topJoined = false;
		boolean topPassed = false;
		if (isFirstItemVisible()) {
			View view = getChildAt(0);
			if (view == null) {
				scrollOffset=Math.max(scrollOffset, 0);
				bottomOffset = getHeight() - headerHeight - footerHeight;
				setTopState(OverscrollState.JOINTED);
			} else {
				// Drawn top of the first row: below 0 is offscreen, 0 is jointed, up to the header
				// height is underlaying, and beyond that is over-scrolled. E.g. header 40, top 0,
				// scrollOffset -40 gives 40: underlaying and joined.
				int top = view.getTop() - scrollOffset;
				topPassed = top < 0;
				if (topPassed) {
					scrollOffset=Math.max(scrollOffset, 0);
					setTopState(OverscrollState.OFFSCREEN);
				} else if (top == 0) {
					setTopState(OverscrollState.JOINTED);
				} else if (top <= headerHeight) {
					topJoined = top == headerHeight;
					setTopState(OverscrollState.UNDER_LAYING);
				} else {
					setTopState(OverscrollState.OVER_SCROLLED);
				}
			}
		} else {
			scrollOffset=Math.max(scrollOffset, 0);
			setTopState(OverscrollState.OFFSCREEN);
		}

		if (isLastItemVisible()) {
			View view = getChildAt(getChildCount() - 1);
			if (view == null) {
				if (topJoined) {
					bottomOffset = getHeight() - headerHeight - footerHeight;
				}
				setBottomState(OverscrollState.JOINTED);
			} else {
				int bottom = view.getBottom();
				// E.g. height 1000, last bottom 900, header 40, footer 30 gives bottomOffset 30.
				// With scrollOffset -40, fixedBottom is 970, within the footer band, so the bottom
				// is underlaying.
				bottomOffset = getHeight() - bottom - headerHeight - footerHeight;
				int fixedBottom = bottomOffset > 0 ? bottom + bottomOffset - scrollOffset : bottom - scrollOffset;
				if (fixedBottom > getHeight()) {
					scrollOffset=Math.min(scrollOffset, 0);
					setBottomState(OverscrollState.OFFSCREEN);
				} else if (fixedBottom == getHeight()) {
					setBottomState(OverscrollState.JOINTED);
				} else if (fixedBottom >= getHeight() - footerHeight) {
					setBottomState(OverscrollState.UNDER_LAYING);
				} else {
					setBottomState(OverscrollState.OVER_SCROLLED);
				}
			}
		} else {
			// With the last row hidden, any positive shift is moved into the children's positions
			// and scrollOffset clears.
			resetOffset();
			scrollOffset=Math.min(scrollOffset,0);
			if(topState==OverscrollState.JOINTED){
				bottomOffset = -headerHeight-footerHeight;
			}
			setBottomState(OverscrollState.OFFSCREEN);
		}
	}

	private void resetOffset() {
		if (scrollOffset > 0) {
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).offsetTopAndBottom(-scrollOffset);
			}
			requestLayout();
			scrollOffset = 0;
			invalidate();
		}
	}

	final void startFling() {
		// Hands the velocity to bottomFlinger when rows move down into a reached top edge or up
		// into a reached bottom edge, but only while no finger is down. Velocity then resets, so
		// one scroll is not flung twice.
		if ((((topState == OverscrollState.JOINTED || topState == OverscrollState.UNDER_LAYING)) && (scrollVelocity < 0))) {
			if(!touching){
				bottomFlinger.fling(scrollOffset, scrollVelocity, getContext());
				scrollVelocity=0;
			}
		} else if (((bottomState == OverscrollState.JOINTED || bottomState == OverscrollState.UNDER_LAYING) && scrollVelocity > 0)) {
			if (!touching) {
				bottomFlinger.fling(scrollOffset, scrollVelocity, getContext());
				scrollVelocity = 0;
			}
		}
	}

	private void setTopState(OverscrollState topState) {
		if (this.topState != topState) {
			this.topState = topState;
		}
	}

	private void setBottomState(OverscrollState bottomState) {
		if (this.bottomState != bottomState) {
			this.bottomState = bottomState;
		}
	}

	private boolean isFirstItemVisible() {
		return getChildCount() != 0 && getFirstVisiblePosition() == 0;
	}

	private boolean isLastItemVisible() {
		if (getChildCount() == 0)
			return false;
		int adapterCount = getAdapterCount();
		return getLastVisiblePosition() == adapterCount - 1;
	}

	private void invalidateParent() {
		ViewParent parent = getParent(); 
		if (parent != null && parent instanceof View) {
			((View) parent).invalidate();
		}
	}

	final void updateScrollVelocity() {
		int firstVisiblePosition = getFirstVisiblePosition();
		int lastVisiblePosition = getLastVisiblePosition();
		View firstChild = getChildAt(0);
		View lastChild = getChildAt(getChildCount() - 1);

		int firstTop = firstChild == null ? -scrollOffset : firstChild.getTop() - scrollOffset;
		int lastTop = lastChild == null ? -scrollOffset : lastChild.getTop() - scrollOffset;
		
		long now = System.currentTimeMillis();
		// Two samples in the same millisecond are skipped, which also keeps the divisor nonzero.
		if (now == lastSampleTime) {
			return;
		}
		if (lastSampleTime != 0) {
			int dist;
			// Distance comes from a row seen last time. If the previous first row is now past the
			// last visible one, it is -height. If the previous first or last row is still in
			// range, it is the change in that row's drawn top. If all are gone above, it is
			// +height.
			if (lastFirstPosition > lastVisiblePosition) {
				dist = -getHeight();
			} else if (lastFirstPosition >= firstVisiblePosition) {
				View v = getChildAt(lastFirstPosition - firstVisiblePosition);
				dist = v == null ? lastFirstTop - scrollOffset : lastFirstTop - v.getTop() + scrollOffset;
			} else if (lastLastPosition >= firstVisiblePosition) {
				View v=getChildAt(lastLastPosition-firstVisiblePosition);
				dist = v==null?lastLastTop-scrollOffset:lastLastTop -v.getTop()+scrollOffset;
			} else {
				dist=getHeight();
			}

			// E.g. the tracked row's drawn top goes from 100 to 70 over 10 ms: dist 30, velocity 3
			// px/ms.
			scrollVelocity=(float)dist/(now-lastSampleTime);
		} else {
			scrollVelocity = 0;
		}

		lastSampleTime = now;
		lastFirstPosition = firstVisiblePosition;
		lastLastPosition = lastVisiblePosition;
		lastFirstTop = firstTop;
		lastLastTop = lastTop;

	}

	

}
