/*
 * A single tab built as a RelativeLayout that holds an optional icon, a title and a badge-like
 * subtitle. HORIZONTAL puts the icon on the left with the title to its right; VERTICAL puts the
 * icon on top with the title below. The fixed view ids 1, 2 and 3 let RelativeLayout rules point
 * at the icon and the title. The subtitle sits inside the icon's top-right corner, or the title's
 * when there is no icon, and starts GONE. All three children copy the tab's state, so selecting
 * the tab switches their state-dependent colors and drawables; without an icon, the methods that
 * touch it check hasIcon and do nothing.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TabItem extends RelativeLayout
{

	private ImageView icon;
	private TextView title;
	private TextView subtitle;
	private boolean hasIcon;
	/**
	 * Sets the gap between icon and title. It is applied as a left margin when icon and title sit
	 * side by side and as a top margin when they are stacked, and it is zeroed on the title while
	 * the icon is hidden.
	 */
	private int textMargin;
	private int orientation;

	public TabItem( Context context, int orientation )
	{
		this( context, orientation, true );
	}

	/**
	 * With createIcon false the tab gets no ImageView at all, so icon stays null.
	 */
	public TabItem( Context context, int orientation, boolean createIcon )
	{
		super( context );
		this.orientation = orientation;
		this.hasIcon = createIcon;
		initViews();
	}

	public TextView getTitleView()
	{
		return this.title;
	}

	public TextView getSubtitleView()
	{
		return this.subtitle;
	}

	private void initViews()
	{
		this.title = new TextView( getContext() );
		this.title.setId( 2 );
		this.title.setDuplicateParentStateEnabled( true );

		this.subtitle = new TextView( getContext() );
		this.subtitle.setId( 3 );
		this.subtitle.setGravity( Gravity.CENTER );
		this.subtitle.setDuplicateParentStateEnabled( true );

		RelativeLayout.LayoutParams layoutParams;

		switch ( orientation ) {

			case LinearLayout.HORIZONTAL:

				if ( this.hasIcon ) {

					this.icon = new ImageView( getContext() );
					this.icon.setId( 1 );
					this.icon.setDuplicateParentStateEnabled( true );

					layoutParams = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
					layoutParams.addRule( RelativeLayout.ALIGN_PARENT_LEFT );
					layoutParams.addRule( RelativeLayout.CENTER_VERTICAL );

					this.icon.setLayoutParams( layoutParams );
					this.addView( this.icon );

				}

				this.title.setGravity( Gravity.CENTER );
				layoutParams = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT );

				if ( this.hasIcon ) {

					layoutParams.addRule( RelativeLayout.RIGHT_OF, this.icon.getId() );
					layoutParams.addRule( RelativeLayout.CENTER_VERTICAL );
					// textMargin is still 0 here because initViews runs from the constructor
					// before any setter; setTextMargin sets the real value later.
					layoutParams.leftMargin = textMargin;

				} else {

					layoutParams.addRule( RelativeLayout.CENTER_IN_PARENT );

				}

				this.title.setLayoutParams( layoutParams );
				this.addView( title );

				layoutParams = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

				if ( this.hasIcon ) {

					layoutParams.addRule( RelativeLayout.ALIGN_TOP, this.icon.getId() );
					layoutParams.addRule( RelativeLayout.ALIGN_RIGHT, this.icon.getId() );

				} else {

					layoutParams.addRule( RelativeLayout.ALIGN_TOP, this.title.getId() );
					layoutParams.addRule( RelativeLayout.ALIGN_RIGHT, this.title.getId() );

				}

				this.subtitle.setLayoutParams( layoutParams );
				// The subtitle stays hidden until setSubtitleVisible(true) is called.
				this.subtitle.setVisibility( View.GONE );
				this.addView( subtitle );

				break;

			case LinearLayout.VERTICAL:

				if ( hasIcon ) {

					this.icon = new ImageView( getContext() );
					this.icon.setId( 1 );
					this.icon.setDuplicateParentStateEnabled( true );

					layoutParams = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
					layoutParams.addRule( RelativeLayout.ALIGN_PARENT_TOP );
					layoutParams.addRule( RelativeLayout.CENTER_HORIZONTAL );

					this.icon.setLayoutParams( layoutParams );
					this.addView( icon );

				}

				this.title.setGravity( Gravity.CENTER );
				layoutParams = new RelativeLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT );

				if ( this.hasIcon ) {

					layoutParams.addRule( RelativeLayout.BELOW, this.icon.getId() );
					layoutParams.addRule( RelativeLayout.CENTER_HORIZONTAL );
					layoutParams.topMargin = textMargin;

				} else {

					layoutParams.addRule( RelativeLayout.CENTER_IN_PARENT );

				}

				this.title.setLayoutParams( layoutParams );
				this.addView( this.title );

				layoutParams = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

				if ( this.hasIcon ) {

					layoutParams.addRule( RelativeLayout.ALIGN_TOP, this.icon.getId() );
					layoutParams.addRule( RelativeLayout.ALIGN_RIGHT, this.icon.getId() );

				} else {

					layoutParams.addRule( RelativeLayout.ALIGN_TOP, this.title.getId() );
					layoutParams.addRule( RelativeLayout.ALIGN_RIGHT, this.title.getId() );

				}

				this.subtitle.setLayoutParams( layoutParams );
				this.subtitle.setVisibility( View.GONE );
				this.addView( subtitle );

				break;
		}
	}

	/**
	 * A null title hides the title view instead of clearing it, so the previous text stays and
	 * shows again if the view is made visible.
	 */
	public void setTitle( CharSequence text )
	{
		if ( text != null )
		{
			title.setText( text );
			setTitleVisible( true );
		}
		else
		{
			setTitleVisible( false );
		}
	}

	public void setTitleTextSize( int unit, float size )
	{
		title.setTextSize( unit, size );
	}

	public void setTitleColor( ColorStateList colorStateList )
	{
		title.setTextColor( colorStateList );
	}

	public void setTitleShadow( float r, int dx, int dy, int color )
	{
		title.setShadowLayer( r, dx, dy, color );
	}

	public void setTitleVisible( boolean visible )
	{
		title.setVisibility( visible ? View.VISIBLE : View.GONE );
	}

	/**
	 * Without an icon the value is not even stored, since the title is then centered and has no
	 * icon to keep a gap from.
	 */
	public void setTextMargin( int value )
	{
		if ( this.hasIcon )
		{
			this.textMargin = value;
			ViewGroup.LayoutParams layoutParams = this.title.getLayoutParams();

			if ( layoutParams instanceof RelativeLayout.LayoutParams )
			{
				switch (orientation) {
					case LinearLayout.HORIZONTAL:
						( (RelativeLayout.LayoutParams) layoutParams ).leftMargin = value;
						break;

					case LinearLayout.VERTICAL:
						( (RelativeLayout.LayoutParams) layoutParams ).topMargin = value;
						break;
				}
			}
		}
	}

	public void setIcon( Drawable icon )
	{
		if ( this.hasIcon )
		{
			if ( icon != null )
			{
				this.icon.setImageDrawable( icon );
				this.setIconVisible( true );
			}
			else
			{
				this.setIconVisible( false );
			}
		}
	}

	/**
	 * Writes straight into the icon's existing layout params, so the new size takes effect at the
	 * next layout pass.
	 */
	public void setIconSize(int width, int height) {
		if (this.hasIcon) {
			this.icon.getLayoutParams().width = width;
			this.icon.getLayoutParams().height = height;
		}
	}

	/**
	 * Hiding the icon also zeroes the title's margin so the title keeps no gap toward an icon that
	 * is gone; showing it restores textMargin.
	 */
	public void setIconVisible( boolean visible )
	{
		if ( this.hasIcon )
		{
			if ( visible )
			{
				icon.setVisibility( View.VISIBLE );
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
				switch (orientation) {
					case LinearLayout.HORIZONTAL:
						layoutParams.leftMargin = textMargin;
						break;

					case LinearLayout.VERTICAL:
						layoutParams.topMargin = textMargin;
						break;
				}
			}
			else
			{
				icon.setVisibility( View.GONE );
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
				switch (orientation) {
					case LinearLayout.HORIZONTAL:
						layoutParams.leftMargin = 0;
						break;

					case LinearLayout.VERTICAL:
						layoutParams.topMargin = 0;
						break;
				}
			}
		}
	}

	/**
	 * addRule for ALIGN_TOP and ALIGN_RIGHT overwrites the earlier anchor of the same rule, so the
	 * subtitle can move between title and icon any number of times.
	 */
	public void setSubtitleAnchored( boolean anchorTitle )
	{
		if ( this.hasIcon ) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.subtitle.getLayoutParams();

			if ( anchorTitle ) {
				layoutParams.addRule( RelativeLayout.ALIGN_TOP, this.title.getId() );
				layoutParams.addRule( RelativeLayout.ALIGN_RIGHT, this.title.getId() );
			} else {
				layoutParams.addRule( RelativeLayout.ALIGN_TOP, this.icon.getId() );
				layoutParams.addRule( RelativeLayout.ALIGN_RIGHT, this.icon.getId() );
			}
		}
	}

	public void setSubtitle( CharSequence text )
	{
		subtitle.setText( text );
	}

	public void setSubtitleTextSize( int unit, float size )
	{
		subtitle.setTextSize( unit, size );
	}

	public void setSubtitleColor( int color )
	{
		subtitle.setTextColor( color );
	}

	public void setSubtitleColor( ColorStateList color )
	{
		subtitle.setTextColor( color );
	}

	public void setSubtitleBackground( Drawable background )
	{
		subtitle.setBackgroundDrawable( background );
	}

	/**
	 * Hiding uses INVISIBLE rather than the initial GONE, so a hidden subtitle is still measured
	 * and laid out.
	 */
	public void setSubtitleVisible( boolean visible )
	{
		if ( visible )
		{
			subtitle.setVisibility( View.VISIBLE );
		}
		else
		{
			subtitle.setVisibility( View.INVISIBLE );
		}
	}

	/**
	 * Like the width and height setters below, this changes layout params without requesting a
	 * layout, so the change appears at the next layout pass.
	 */
	public void setSubtitleMargins( int left, int top, int right, int bottom )
	{
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) subtitle.getLayoutParams();
		layoutParams.setMargins( left, top, right, bottom );
	}

	public void setSubtitleWidth( int width )
	{
		( (RelativeLayout.LayoutParams) subtitle.getLayoutParams() ).width = width;
	}

	public void setSubtitleHeight( int height )
	{
		( (RelativeLayout.LayoutParams) subtitle.getLayoutParams() ).height = height;
	}
}
