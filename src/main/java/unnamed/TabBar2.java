/*
 * A tab strip built on LinearLayout in either orientation: TabItem views are added through addTab,
 * can be framed by a leading and a trailing icon, and can be separated by icon views between tabs.
 * A click on a tab goes through onClick to selectTabInternal, which asks the TabSelectionListener
 * whether that tab may be selected, marks it selected, moves the indicator and reports the choice.
 * The indicator position lives in indicatorOffset, which TabIndicatorListener also writes while
 * animating. onLayout recomputes the position from the selected tab's bounds, and dispatchDraw
 * paints the drawable there behind the children. Style setters store their values so that later
 * tabs get them, and they also push the values onto tabs already present.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class TabBar2 extends LinearLayout implements View.OnClickListener
{
	/**
	 * These lists are kept in step with the children: tabs holds only the TabItem children in
	 * display order, so its index is the selection index, and icons holds the separator images
	 * between tabs but not the leading or trailing icon.
	 */
	private List tabs;
	private List icons;
	private int orientation;
	/**
	 * Package-visible so TabIndicatorListener can write it during animation. It is the indicator's
	 * left edge on a horizontal bar or its top edge on a vertical one, in this view's coordinates.
	 */
	int indicatorOffset;
	private int selectedIndex;
	private TabSelectionListener selectionListener;
	private Drawable indicator;
	private long animationDuration = 400;
	/**
	 * The animator gets this bar twice: as the bar whose offset it writes and as the reference
	 * view handed to its superclass.
	 */
	private Flinger indicatorAnimator = new TabIndicatorListener( this, this );
	private ImageView leadingIcon;
	private ImageView trailingIcon;
	private ColorStateList titleColor;
	private ColorStateList subtitleColor;

	/**
	 * These are stored style settings. The setters below write them and push them onto tabs
	 * already present, and addTab(Drawable, CharSequence, Drawable) copies the per-tab ones onto
	 * each new TabItem, so styling may happen before or after tabs are added. Tabs handed straight
	 * to addTab(TabItem) get only their size and weight from here.
	 */
	private Integer iconResource;
	private Integer leadingIconResource;
	private Integer trailingIconResource;
	/**
	 * Sets the length along the bar of the separator, leading and trailing icons; null means
	 * WRAP_CONTENT when they are created.
	 */
	private Integer iconSize;
	private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_INSIDE;
	private int tabSize;
	/**
	 * Sets the size of the icon inside each tab, which is passed to TabItem.setIconSize.
	 */
	private int iconWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
	private int iconHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
	private int shadowColor;
	private float shadowRadius;
	private int shadowDx;
	private int shadowDy;
	private float subtitleSize;
	private int subtitleSizeUnit;
	private float titleSize;
	private int titleSizeUnit;
	private Integer subtitleBackgroundRes;
	private int textMargin;
	private int tabPaddingLeft;
	private int tabPaddingRight;
	private int tabPaddingTop;
	private int tabPaddingBottom;
	private Integer tabBackgroundResource;

	/**
	 * FILL_PARENT gives every tab weight 1, so the tabs split the leftover length equally; any
	 * other value, such as WRAP_CONTENT or a pixel count, gives weight 0, so each tab keeps that
	 * size along the bar's axis. The cross axis is left alone. The params are changed in place
	 * with no requestLayout here, so the change shows at the next layout pass.
	 */
	public void setTabSize(int value) {
		this.tabSize = value;
		switch (orientation) {
			case LinearLayout.HORIZONTAL:
				for (Object tab : tabs) {
					TabItem tabItem = (TabItem) tab;
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabItem.getLayoutParams();
					layoutParams.width = value;
					if (LayoutParams.FILL_PARENT == this.tabSize) {
						layoutParams.weight = 1;
					} else {
						layoutParams.weight = 0;
					}
				}
				break;

			case LinearLayout.VERTICAL:
				for (Object tab : tabs) {
					TabItem tabItem = (TabItem) tab;
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabItem.getLayoutParams();
					layoutParams.height = value;
					if (LayoutParams.FILL_PARENT == this.tabSize) {
						layoutParams.weight = 1;
					} else {
						layoutParams.weight = 0;
					}
				}
				break;
		}
	}

	public TabBar2( Context context, int orientation )
	{
		super( context );
		this.orientation = orientation;
		initialize();
	}

	/**
	 * Replaces the image of every existing separator; null blanks them but keeps the views in
	 * place. Separators are only created by addTab while iconResource is non-null, so setting it
	 * after tabs exist adds none for them.
	 */
	public void setIconResource( Integer iconResource )
	{
		this.iconResource = iconResource;

		for ( Object icon : icons )
		{
			ImageView iconImage = (ImageView) icon;
			if ( this.iconResource != null )
			{
				iconImage.setImageResource( this.iconResource );
			}
			else
			{
				iconImage.setImageDrawable( null );
			}
		}
	}

	/**
	 * When no leading icon exists yet, addLeadingIcon(0) creates one from the new resource at the
	 * front, even before any tab has been added. Removal goes through super.removeView because
	 * this class's own removeView ignores calls.
	 */
	public void setLeadingIconResource( Integer leadingIconResource )
	{
		this.leadingIconResource = leadingIconResource;

		if ( this.leadingIconResource != null )
		{
			if ( leadingIcon == null )
			{
				addLeadingIcon( 0 );
			}
			else
			{
				leadingIcon.setImageResource( this.leadingIconResource );
			}
		}
		else
		{
			if ( leadingIcon != null )
			{
				super.removeView( leadingIcon );
			}

			leadingIcon = null;
		}
	}

	public void setScaleType( ImageView.ScaleType scaleType )
	{
		this.scaleType = scaleType;

		if (this.scaleType != null) {
			for (Object icon : icons) {
				ImageView iconImage = (ImageView) icon;
				iconImage.setScaleType(scaleType);
			}
			if (leadingIcon != null) {
				leadingIcon.setScaleType(scaleType);

			}
			if (trailingIcon != null) {
				trailingIcon.setScaleType(scaleType);
			}
		}
	}

	/**
	 * Only icons that already have layout params change, along the bar as at their creation:
	 * width for a horizontal bar, height for a vertical one. Icons created later read iconSize
	 * themselves.
	 */
	public void setIconSize (int value) {
		this.iconSize = value;

		if (this.iconSize != null) {
			for (Object icon : icons) {
				ImageView iconImage = (ImageView) icon;
				ViewGroup.LayoutParams layoutParams = iconImage.getLayoutParams();
				if (layoutParams != null && orientation == HORIZONTAL) {
					layoutParams.width = iconSize;
				} else if (layoutParams != null) {
					layoutParams.height = iconSize;
				}
			}
			if (leadingIcon != null) {
				ViewGroup.LayoutParams layoutParams = leadingIcon.getLayoutParams();
				if (layoutParams != null && orientation == HORIZONTAL) {
					layoutParams.width = iconSize;
				} else if (layoutParams != null) {
					layoutParams.height = iconSize;
				}
			}
			if (trailingIcon != null) {
				ViewGroup.LayoutParams layoutParams = trailingIcon.getLayoutParams();
				if (layoutParams != null && orientation == HORIZONTAL) {
					layoutParams.width = iconSize;
				} else if (layoutParams != null) {
					layoutParams.height = iconSize;
				}
			}
			requestLayout();
		}
	}

	/**
	 * null clears each tab's background drawable rather than restoring some default.
	 */
	public void setTabBackgroundResource( Integer tabBackgroundResource )
	{
		this.tabBackgroundResource = tabBackgroundResource;

		for ( Object tab : tabs )
		{
			TabItem tabItem = (TabItem) tab;
			if ( this.tabBackgroundResource != null )
			{
				tabItem.setBackgroundResource( this.tabBackgroundResource );
			}
			else
			{
				tabItem.setBackgroundDrawable( null );
			}
		}
	}

	public void setTabPadding (int left, int top, int right, int bottom) {
		this.tabPaddingLeft = left;
		this.tabPaddingTop = top;
		this.tabPaddingRight = right;
		this.tabPaddingBottom = bottom;

		for ( Object tab : tabs ) {
			TabItem tabItem = (TabItem) tab;
			tabItem.setPadding(left, top, right, bottom);
		}
	}

	/**
	 * This goes to TabItem.setIconSize and sizes the icon inside each tab, unlike
	 * setIconSize(int), which sizes the bar-level separator, leading and trailing icons.
	 */
	public void setIconDimensions (int width, int height) {
		this.iconWidth = width;
		this.iconHeight = height;

		for ( Object tab : tabs ) {
			TabItem tabItem = (TabItem) tab;
			tabItem.setIconSize(width, height);
		}

	}

	public void setTextMargin (int value) {
		this.textMargin = value;

		for ( Object tab : tabs ) {
			TabItem tabItem = (TabItem) tab;
			tabItem.setTextMargin(value);
		}

	}

	public void setTitleTextSize (int unit, float size) {
		this.titleSizeUnit = unit;
		this.titleSize = size;

		for ( Object tab : tabs ) {
			TabItem tabItem = (TabItem) tab;
			tabItem.setTitleTextSize(unit, this.titleSize);
		}

	}

	/**
	 * The color list is resolved once here. TabItem's text views copy the tab's state, so the
	 * list's selected color follows selectTab.
	 */
	public void setTitleColorResource( int resId )
	{
		this.titleColor = getResources().getColorStateList( resId );

		for ( Object tab : tabs )
		{
			TabItem tabItem = (TabItem) tab;
			tabItem.setTitleColor( titleColor );
		}
	}

	public void setSubtitleTextSize (int unit, float size) {
		this.subtitleSizeUnit = unit;
		this.subtitleSize = size;

		for ( Object tab : tabs ) {
			TabItem tabItem = (TabItem) tab;
			tabItem.setSubtitleTextSize(unit, this.subtitleSize);
		}
	}

	public void setSubtitleColorResource( int resId )
	{
		this.subtitleColor = getResources().getColorStateList( resId );

		for ( Object tab : tabs )
		{
			TabItem tabItem = (TabItem) tab;
			tabItem.setSubtitleColor( subtitleColor );
		}
	}

	public void setSubtitleBackgroundResource( Integer subtitleBackgroundResourceId )
	{
		this.subtitleBackgroundRes = subtitleBackgroundResourceId;

		for ( Object tab : tabs )
		{
			TabItem tabItem = (TabItem) tab;
			if ( subtitleBackgroundResourceId != null )
			{
				tabItem.setSubtitleBackground( getResources().getDrawable( subtitleBackgroundResourceId ) );
			}
			else
			{
				tabItem.setSubtitleBackground( (Drawable) null );
			}
		}
	}

	private void initialize()
	{
		this.tabs = new ArrayList();
		this.icons = new ArrayList();
		// Integer.MAX_VALUE is clamped by the first onLayout to the bar's length, which parks the
		// indicator past the far edge until something is selected; selectedIndex -1 means no
		// selection.
		this.indicatorOffset = Integer.MAX_VALUE;
		// Horizontal bars default to tabs that share the width evenly; vertical bars and any other
		// orientation default to wrapping content.
		switch (this.orientation) {
			case LinearLayout.HORIZONTAL:
				this.tabSize = LayoutParams.FILL_PARENT;
				break;

			case LinearLayout.VERTICAL:
				this.tabSize = LayoutParams.WRAP_CONTENT;
				break;

			default:
				this.tabSize = LayoutParams.WRAP_CONTENT;

		}
		this.selectedIndex = -1;

		// Only the two known orientations set the LinearLayout orientation, gravity and layout
		// params; any other value leaves LinearLayout's defaults.
		if (orientation == LinearLayout.HORIZONTAL) {
			this.setOrientation(LinearLayout.HORIZONTAL);
			this.setGravity( Gravity.CENTER_VERTICAL );
			this.setLayoutParams( new ViewGroup.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT ) );
		} else if (LinearLayout.VERTICAL == orientation) {
			this.setOrientation(LinearLayout.VERTICAL);
			this.setGravity(Gravity.CENTER_HORIZONTAL);
			this.setLayoutParams( new ViewGroup.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT ) );
		}
		this.setFocusable( false );
	}

	public int getTabCount()
	{
		return this.tabs.size();
	}

	/**
	 * Child order is leading icon, tab, separator, tab, and so on, then the trailing icon. For
	 * example, with both end icons and one tab the children are [lead, tab0, trail]. Adding a tab
	 * inserts a separator at index 2 (childCount 3 minus 1), giving [lead, tab0, sep, trail], then
	 * the tab at index 3, giving [lead, tab0, sep, tab1, trail]. An index of -1 appends.
	 */
	public void addTab( TabItem tab )
	{
		int tabCount = tabs.size();
		if ( tabCount == 0 )
		{
			// End icons are only tried for the first tab, and each call does nothing if its
			// resource is unset.
			addLeadingIcon( 0 );
			addTrailingIcon( -1 );
		}
		else if ( tabCount > 0 )
		{
			addIconView( this.trailingIcon != null ? this.getChildCount() - 1 : -1 );
		}

		switch (orientation) {
			case LinearLayout.HORIZONTAL:
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(this.tabSize, ViewGroup.LayoutParams.FILL_PARENT);
				// Tabs take key focus but not focus in touch mode, so the first tap clicks a tab
				// instead of only focusing it.
				tab.setFocusable(true);
				tab.setFocusableInTouchMode(false);
				tab.setOnClickListener(this);
				tabs.add(tab);
				layoutParams.weight = tabSize == LayoutParams.FILL_PARENT ? 1 : 0;
				super.addView(tab, this.trailingIcon != null ? this.getChildCount() - 1 : -1, layoutParams);
				break;

			case LinearLayout.VERTICAL:
				layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, this.tabSize);
				tab.setFocusable(true);
				tab.setFocusableInTouchMode(false);
				tab.setOnClickListener(this);
				tabs.add(tab);
				layoutParams.weight = this.tabSize == LayoutParams.FILL_PARENT ? 1 : 0;
				super.addView(tab, this.trailingIcon != null ? this.getChildCount() - 1 : -1, layoutParams);
				break;
		}

	}

	/**
	 * Builds a TabItem with the opposite orientation and copies the stored per-tab settings onto
	 * it before handing it to addTab(TabItem).
	 */
	public void addTab( Drawable icon, CharSequence title, Drawable trailingIconDrawable )
	{
		// Tabs of a horizontal bar stack icon and title vertically, and the other way round
		switch (orientation) {
			case HORIZONTAL:
				TabItem tabItem = new TabItem( getContext(), LinearLayout.VERTICAL );
				if (tabBackgroundResource != null) {
					tabItem.setBackgroundResource(tabBackgroundResource);
				} else {
					tabItem.setBackgroundDrawable(null);
				}
				tabItem.setPadding(tabPaddingLeft, tabPaddingTop, tabPaddingRight, tabPaddingBottom);
				tabItem.setIconSize(iconWidth, iconHeight);
				tabItem.setTextMargin(textMargin);
				tabItem.setTitleTextSize(titleSizeUnit, titleSize);
				// A color is applied only once a color resource has been set; otherwise the
				// TextView keeps its default color.
				if (titleColor != null) {
					tabItem.setTitleColor(titleColor);
				}
				tabItem.setSubtitleTextSize(subtitleSizeUnit, subtitleSize);
				if (subtitleColor != null) {
					tabItem.setSubtitleColor(subtitleColor);
				}
				tabItem.setTitleShadow(shadowRadius, shadowDx, shadowDy, shadowColor);
				if (subtitleBackgroundRes != null) {
					tabItem.setSubtitleBackground(getResources().getDrawable(subtitleBackgroundRes));
				} else {
					tabItem.setSubtitleBackground((Drawable) null);
				}
				tabItem.setIcon(icon);
				tabItem.setTitle(title);

				addTab(tabItem);
				break;

			case VERTICAL:
				tabItem = new TabItem(getContext(), LinearLayout.HORIZONTAL);
				if (tabBackgroundResource != null) {
					tabItem.setBackgroundResource(tabBackgroundResource);
				} else {
					tabItem.setBackgroundDrawable(null);
				}
				tabItem.setPadding(tabPaddingLeft, tabPaddingTop, tabPaddingRight, tabPaddingBottom);
				tabItem.setIconSize(iconWidth, iconHeight);
				tabItem.setTextMargin(textMargin);
				tabItem.setTitleTextSize(titleSizeUnit, titleSize);
				if (titleColor != null) {
					tabItem.setTitleColor(titleColor);
				}
				tabItem.setSubtitleTextSize(subtitleSizeUnit, subtitleSize);
				if (subtitleColor != null) {
					tabItem.setSubtitleColor(subtitleColor);
				}
				tabItem.setTitleShadow(shadowRadius, shadowDx, shadowDy, shadowColor);
				if (subtitleBackgroundRes != null) {
					tabItem.setSubtitleBackground(getResources().getDrawable(subtitleBackgroundRes));
				} else {
					tabItem.setSubtitleBackground((Drawable) null);
				}
				tabItem.setIcon(icon);
				tabItem.setTitle(title);

				addTab(tabItem);
				break;

		}
	}

	public void addTab( Drawable icon, CharSequence title )
	{
		addTab( icon, title, this.tabBackgroundResource == null ? null : getResources().getDrawable( this.tabBackgroundResource ) );
	}

	/**
	 * Null resource ids become a null icon or a null title, and a null title hides the title view
	 * in TabItem.setTitle.
	 */
	public void addTab( Integer iconResourceId, Integer textResourceId, Integer trailingIconResourceId )
	{
		addTab( iconResourceId == null ? null : getResources().getDrawable( iconResourceId ),
				textResourceId == null ? null : getResources().getString( textResourceId ),
				trailingIconResourceId == null ? null : getResources().getDrawable( trailingIconResourceId ) );
	}

	public void addTab( Integer iconResourceId, Integer textResourceId )
	{
		addTab( iconResourceId, textResourceId, this.tabBackgroundResource );
	}

	/**
	 * Creates a separator image only when iconResource is set. It is sized along the bar by
	 * iconSize (WRAP_CONTENT when null), stretched across the bar, and given weight 0 so it never
	 * takes a share of leftover space from weighted tabs.
	 */
	private void addIconView( int pos )
	{
		if ( this.iconResource != null )
		{
			ImageView imageView = new ImageView( getContext() );
			imageView.setImageResource( iconResource );
			imageView.setScaleType( scaleType );

			// The separator is recorded in icons so that later setIconResource, setScaleType and
			// setIconSize calls reach it.
			icons.add( imageView );

			switch (orientation) {
				case HORIZONTAL:
					LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(iconSize != null ? iconSize : LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
					iconLayoutParams.weight = 0;
					super.addView(imageView, pos, iconLayoutParams);
					break;

				case VERTICAL:
					iconLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, iconSize != null ? iconSize : LayoutParams.WRAP_CONTENT);
					iconLayoutParams.weight = 0;
					super.addView(imageView, pos, iconLayoutParams);
					break;
			}
		}
	}

	private void addLeadingIcon( int pos )
	{
		// This guard stops repeated calls from adding a second leading icon.
		if ( this.leadingIcon == null && this.leadingIconResource != null )
		{
			leadingIcon = new ImageView( getContext() );
			leadingIcon.setImageResource( leadingIconResource );
			leadingIcon.setScaleType( scaleType );

			switch (orientation) {

				case HORIZONTAL:
					LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(iconSize != null ? iconSize : LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
					iconLayoutParams.weight = 0;
					super.addView( leadingIcon, pos, iconLayoutParams );
					break;

				case VERTICAL:
					iconLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, iconSize != null ? iconSize : LayoutParams.WRAP_CONTENT);
					iconLayoutParams.weight = 0;
					super.addView( leadingIcon, pos, iconLayoutParams );
					break;

			}
		}
	}

	private void addTrailingIcon( int pos )
	{
		// This guard stops repeated calls from adding a second trailing icon.
		if ( this.trailingIcon == null )
		{
			if ( this.trailingIconResource != null )
			{
				trailingIcon = new ImageView( getContext() );
				trailingIcon.setImageResource( trailingIconResource );
				trailingIcon.setScaleType( scaleType );

				switch (orientation) {
					case HORIZONTAL:
						LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(iconSize != null ? iconSize : LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
						iconLayoutParams.weight = 0;
						super.addView(trailingIcon, pos, iconLayoutParams);
						break;

					case VERTICAL:
						iconLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, iconSize != null ? iconSize : LayoutParams.WRAP_CONTENT);
						iconLayoutParams.weight = 0;
						super.addView(trailingIcon, pos, iconLayoutParams);
						break;

				}
			}
		}
	}

	public void selectTab( int selectIndex, boolean animate )
	{
		selectTabInternal( selectIndex, true, animate );
	}

	private synchronized void selectTabInternal( int selectIndex, boolean allowRevert, boolean animate )
	{
		int numOfTabs = tabs.size();
		// Out-of-range indexes, including the -1 that indexOfTab returns, are ignored without
		// notifying the listener.
		if ( selectIndex < 0 || selectIndex >= numOfTabs )
		{
			return;
		}
		if ( selectionListener != null && !selectionListener.canSelectTab( selectIndex ) )
		{
			// Selection was refused: fall back to the previous selection, or the first tab
			if ( selectIndex != 0 && allowRevert )
			{
				// allowRevert false stops recursion: if the fallback is refused too, that call
				// simply returns. Refusing tab 0 itself never triggers a fallback. The fallback
				// reruns the full selection, so onTabSelected fires again for the restored index.
				selectTabInternal( ( selectedIndex < 0 || selectedIndex >= numOfTabs ) ? 0 : selectedIndex, false, false );
			}

			return;
		}

		selectedIndex = selectIndex;

		TabItem selectedTab = null;
		for ( int i = 0; i < numOfTabs; i++ )
		{
			TabItem tabItem = (TabItem) tabs.get( i );
			if ( i == selectIndex )
			{
				tabItem.setSelected( true );
				selectedTab = tabItem;
			}
			else
			{
				tabItem.setSelected( false );
			}
		}

		if ( indicator != null )
		{
			indicator.setAlpha( 255 );
			// The offset is computed from the tab's current bounds. Before the first layout those
			// bounds are all zero, and onLayout recomputes the offset once real bounds exist.
			int destX = getIndicatorOffset( selectedTab );

			if ( animate )
			{
				// The animation runs from wherever the indicator is now, so a selection made
				// mid-animation continues from the in-between position.
				indicatorAnimator.start( indicatorOffset, destX, animationDuration );
			}
			else
			{
				// Stopping first keeps a running animation from overwriting the offset set on the
				// next line.
				indicatorAnimator.stop();
				indicatorOffset = destX;
			}
		}

		if ( selectionListener != null )
		{
			selectionListener.onTabSelected( selectIndex );
		}
	}

	/**
	 * Centers the indicator on the tab along the bar's axis with (start + end - indicator length)
	 * / 2. Example: a tab from x=100 to x=300 with a 40-pixel-wide indicator gives (100+300-40)/2
	 * = 180, so the indicator spans 180 to 220 around the tab's center at 200. With no tab the
	 * result is minus the indicator length, which puts it just before the start edge. With no
	 * indicator the length counts as 0.
	 */
	private int getIndicatorOffset( View tabItem )
	{
		int offset = 0;

		switch (orientation) {
			case HORIZONTAL:
				if ( indicator != null )
				{
					offset = indicator.getIntrinsicWidth();
				}

				if ( tabItem != null )
				{
					offset = ( tabItem.getLeft() + tabItem.getRight() - offset ) / 2;
				}
				else
				{
					offset = -offset;
				}
				break;

			case VERTICAL:
				if ( indicator != null )
				{
					offset = indicator.getIntrinsicHeight();
				}
				if ( tabItem != null )
				{
					offset = ( tabItem.getTop() + tabItem.getBottom() - offset ) / 2;
				}
				else
				{
					offset = -offset;
				}
				break;

		}

		return offset;
	}

	public TabItem getTab( int selectIndex )
	{
		// Returns null rather than throwing for an out-of-range index.
		return selectIndex >= 0 && selectIndex < tabs.size() ? (TabItem) tabs.get( selectIndex ) : null;
	}

	/**
	 * The comparison is by reference, so only the exact TabItem instance added to this bar
	 * matches.
	 */
	public int indexOfTab( View item )
	{
		int len = tabs.size();
		for ( int i = 0; i < len; i++ )
		{
			if ( item == tabs.get( i ) )
			{
				return i;
			}
		}

		return -1;
	}

	public void setSelectionListener( TabSelectionListener tabSelectionListener )
	{
		this.selectionListener = tabSelectionListener;
	}

	/**
	 * The indicator drawn under the selected tab; null draws none.
	 */
	public void setSelectorDrawable( Drawable drawable )
	{
		this.indicator = drawable;
		// This only triggers a redraw; the offset is not recomputed until the next selection or
		// layout.
		invalidate();
	}

	@Override
	public void onClick( View v )
	{
		// Clicks always animate; a view that is not a tab yields -1, which selectTab ignores.
		selectTab( indexOfTab( v ), true );
	}

	// Children are managed internally; external add and remove calls are ignored.
	@Override
	public void addView( View child )
	{
	}

	@Override
	public void addView( View child, int index )
	{
	}

	@Override
	public void addView( View child, ViewGroup.LayoutParams layoutParams )
	{
	}

	@Override
	public void addView( View child, int width, int height )
	{
	}

	@Override
	public void addView( View child, int index, ViewGroup.LayoutParams layoutParams )
	{
	}

	@Override
	public void removeView( View view )
	{
	}

	@Override
	public void removeViewAt( int index )
	{
	}

	@Override
	public void removeViews( int start, int count )
	{
	}

	@Override
	public void removeAllViews()
	{
	}

	@Override
	public void removeViewInLayout( View view )
	{
	}

	@Override
	public void removeViewsInLayout( int start, int count )
	{
	}

	@Override
	public void dispatchDraw( Canvas canvas )
	{
		// The indicator is painted before super.dispatchDraw, so tabs and icons draw over it. It
		// takes the drawable's intrinsic size, and its cross-axis edge sits at the bar's top or
		// left padding.
		if ( indicator != null )
		{
			switch (orientation) {
				case HORIZONTAL:
					indicator.setBounds(indicatorOffset, getPaddingTop(), indicatorOffset + indicator.getIntrinsicWidth(), getPaddingTop() + indicator.getIntrinsicHeight());
					break;

				case VERTICAL:
					indicator.setBounds(getPaddingLeft(), indicatorOffset, getPaddingLeft() + indicator.getIntrinsicWidth(), indicatorOffset + indicator.getIntrinsicHeight());
					break;
			}

			indicator.draw( canvas );
		}

		super.dispatchDraw( canvas );
	}

	@Override
	public void onLayout( boolean changed, int l, int t, int r, int b )
	{
		super.onLayout( changed, l, t, r, b );

		// Clamping matters when nothing is selected: it pulls the initial Integer.MAX_VALUE down
		// to the bar's length. For a 480-pixel-wide horizontal bar that gives 480, so the
		// indicator starts right at the far edge, outside the visible 0 to 480 range.
		switch (orientation) {
			case HORIZONTAL:
				if (indicatorOffset > r - l) {
					indicatorOffset = r - l;
				} else if (indicatorOffset < 0) {
					indicatorOffset = 0;
				}

				break;

			case VERTICAL:
				if (indicatorOffset > b - t) {
					indicatorOffset = b - t;
				} else if (indicatorOffset < 0) {
					indicatorOffset = 0;
				}
				break;

		}

		// With a valid selection the clamped value is replaced by the tab-centered offset, which
		// also corrects an offset computed from zero bounds before the first layout.
		if ( selectedIndex >= 0 && selectedIndex < tabs.size() )
		{
			indicatorOffset = getIndicatorOffset( (TabItem) tabs.get( selectedIndex ) );
		}

		invalidate();
	}
}
