/*
 * Builds a search action bar in code: a left title group (back arrow, icon, title text), a search
 * AutoCompleteTextView to its right, a menu button on the far right and a settings entry left of
 * it. Clicks arrive in onClick, which finishes through the callback for the title group and
 * otherwise forwards to the SearchActionListener. Suggestions are gathered on SerialTaskExecutor
 * by LoadWordsTask and posted back to updateSuggestions on the UI thread. Searches go through
 * submitSearch, reached from the editor action, search() and suggestion taps.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import anzhi.pad.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchActionBar extends RelativeLayout implements View.OnClickListener {
	/**
	 * Supplies context, resources, inflation, posting and system services; the helper listeners in
	 * this package read it directly.
	 */
	ActivityContext host;
	AutoCompleteTextView searchBox;
	/**
	 * Created on the first updateSuggestions call, so it is null until the first load arrives.
	 */
	ArrayAdapter suggestionAdapter;
	/**
	 * Views built by addActionView, in creation order.
	 */
	private List actionViews;
	private int titleWidth;
	private ImageView titleIcon;
	private RelativeLayout titleContainer;
	private TextView titleText;
	private ImageView backIcon;
	private FinishCallback2 callback;
	private SearchActionListener actionListener;
	/**
	 * Menu items added through addItem; their count decides whether the menu button shows.
	 */
	private List items;
	/**
	 * Number of added items whose badge is non-null.
	 */
	private int iconItemCount;
	private ImageView menuButton;
	private ArrayList keywordHistory;
	/**
	 * actionViews and keywordHistory are created before initViews because addActionView appends to
	 * actionViews during it.
	 */
	public SearchActionBar(ActivityContext host) {
			super(host.getContext());
			actionViews = new ArrayList(3);
			keywordHistory = new ArrayList();
			this.host = host;
			initViews();
	}	
	public List getItems() {
		return items;
	}
	public AutoCompleteTextView getSearchBox(){
		return searchBox;
	}
	public int getTitleWidth() {
	    return titleWidth;
	}
	public String getKeyword()
	{
	    return this.searchBox != null ? this.searchBox.getText().toString().trim() : "";
	}
	public void setActionListener(SearchActionListener actionListener) {
			this.actionListener = actionListener;
	}
	/**
	 * Setting a callback also shows the back arrow, which is what makes the title group clickable
	 * and routes its clicks to onFinish.
	 */
	public void setCallback(FinishCallback2 callback)
	{
	    this.callback = callback;
	    setBackVisible(true);
	}
	public void setTitleWidth(int width) { 
		if (this.titleContainer != null) {
			// width is a dimension resource id resolved to pixels; when new params are needed, -1
			// makes the height match the parent.
			this.titleWidth = this.host.getDimensionPixelSize(width);
			LayoutParams params = (LayoutParams)this.titleContainer.getLayoutParams();
			if (params == null) {
				params = new LayoutParams(this.titleWidth, -1);
			}
			else { 
				params.width = this.titleWidth;
			}
			this.titleContainer.setLayoutParams(params);
		}
	}
	public void setSearchText(String searchText)
	{
	    if (this.searchBox != null)
	      this.searchBox.setText(searchText);
	}
	public void setSearchBackground(int drawableResId)
	{
	    if (this.searchBox != null)
	    {
	      // Padding is saved and reapplied because setting a background resource can replace it
	      // with the drawable's own padding.
	      int left = this.searchBox.getPaddingLeft();
	      int top = this.searchBox.getPaddingTop();
	      int right = this.searchBox.getPaddingRight();
	      int bottom = this.searchBox.getPaddingBottom();
	      this.searchBox.setBackgroundResource(drawableResId);
	      this.searchBox.setPadding(left, top, right, bottom);
	    }
	}
	  /**
	   * index must lie within the current text length, as setSelection requires.
	   */
	  public void setSearchSelection(int index)
	  {
	    if (this.searchBox != null)
	      this.searchBox.setSelection(index);
	  }
	  public void setSearchTextColor(int color)
	  {
	    if (this.searchBox != null)
	      this.searchBox.setTextColor(color);
	  }
	  public void hideDropDown()
	  {
	    if (this.searchBox != null)
	      this.searchBox.dismissDropDown();
	  }
	  /**
	   * resId becomes the left compound drawable; the zeros leave the other sides empty.
	   */
	  public void setSearchDrawable(int resId)
	  {
	    if (this.searchBox != null)
	      this.searchBox.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
	  }
	/**
	 * The title group's id anchors the search group, and the menu button's id anchors the settings
	 * entry added last, so those ids must stay as set here.
	 */
	private void initViews(){
			this.items = new ArrayList();
			this.setBackgroundResource(R.drawable.bg_menu_item1);
			this.titleContainer = new RelativeLayout(this.host);
			this.titleContainer.setBackgroundResource(R.drawable.actionbar_title_back);
			this.titleContainer.setId(R.id.ab_title);
			backIcon = new ImageView(host.getContext());
			backIcon.setId(R.id.ab_icon_back);			
			backIcon.setImageResource(R.drawable.ic_ab_back);			
			backIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The back icon takes no clicks or focus, so touches fall through to the title group,
			// and it mirrors that group's pressed state.
			backIcon.setClickable(false);
			backIcon.setFocusable(false);
			backIcon.setFocusableInTouchMode(false);
			// The back icon stays hidden until setBackVisible(true).
			backIcon.setVisibility(View.GONE);
			backIcon.setDuplicateParentStateEnabled(true);
		    android.widget.RelativeLayout.LayoutParams backIconLayoutParams = new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		    backIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		    titleContainer.addView(backIcon, backIconLayoutParams);
			
			titleIcon = new ImageView(host.getContext());
			titleIcon.setId(R.id.ab_icon);
			titleIcon.setImageResource(R.drawable.ic_launcher);
			titleIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
			this.titleIcon.setClickable(false);
			this.titleIcon.setFocusable(false);
			this.titleIcon.setFocusableInTouchMode(false);
			int l_width = this.host.getDimensionPixelOffset(R.dimen.action_bar_icon_side);
			LayoutParams l_lp = new LayoutParams(l_width, l_width);
			l_lp.addRule(RelativeLayout.RIGHT_OF,R.id.ab_icon_back);
			l_lp.topMargin = this.host.getDimensionPixelOffset(R.dimen.action_bar_icon_top_margin);
			this.titleContainer.addView(titleIcon, l_lp);
			titleText = new TextView(host.getContext());
			titleText.setGravity(Gravity.CENTER_VERTICAL);
			titleText.setTextColor(this.host.resolveColor(R.color.txt_action_bar_title));
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.host.getDimensionPixelSize(R.dimen.action_bar_title_text_size));
			titleText.setSingleLine(true);
			this.titleText.setClickable(false);
			this.titleText.setFocusable(false);
			this.titleText.setFocusableInTouchMode(false);
			LayoutParams l_lp1 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			l_lp1.addRule(RelativeLayout.RIGHT_OF, R.id.ab_icon);
			this.titleContainer.addView(titleText, l_lp1);
			// The title group's first width comes from tab_bar_width; setTitleWidth changes it
			// later and keeps titleWidth in step.
			this.titleWidth = this.host.getDimensionPixelSize(R.dimen.tab_bar_width);
			LayoutParams l_lp2 = new LayoutParams(titleWidth, -1);
			int l_padding = this.host.getDimensionPixelOffset(R.dimen.action_bar_icon_title_margin);
			this.titleContainer.setPadding(l_padding, 0, 0, 0);
			this.addView(titleContainer, l_lp2);
			initSearchBox();
			this.menuButton = new ImageView(this.host.getContext());
			this.menuButton.setId(R.id.ab_btn_menu);
			this.menuButton.setImageResource(R.drawable.ic_ab_menu);
			l_padding = this.host.getDimensionPixelOffset(R.dimen.action_bar_menu_left_margin);
			this.menuButton.setPadding(l_padding, 0, l_padding, 0);
			this.menuButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The menu button is tagged with an ActionItem of kind -1 (the search box gets kind
			// -2), which click handlers can read through getTag.
			this.menuButton.setTag(new ActionItem(-1, -1, null, null));
			this.menuButton.setOnClickListener(this);
			LayoutParams l_lp4 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			l_lp4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			l_lp4.addRule(RelativeLayout.CENTER_VERTICAL);
			this.addView(this.menuButton, l_lp4);
			// Until addItem is first called, the menu button keeps its default visibility, so it
			// shows even with no items.
			this.addActionView(R.id.ab_btn_settings, R.drawable.ic_ab_settings, R.string.ab_settings);
	}	
	private void initSearchBox()
	  {
	    RelativeLayout RLsearchBg = new RelativeLayout(this.host);
	    RLsearchBg.setFocusable(true);
	    RLsearchBg.setFocusableInTouchMode(true);
	    RLsearchBg.setSelected(false);
	    RLsearchBg.setId(R.id.ab_grp_search);
	    int width = this.host.getDimensionPixelOffset(R.dimen.action_bar_search_box_width);
	    int height1 = this.host.getDimensionPixelOffset(R.dimen.action_bar_action_button_height);
	    LayoutParams searchBoxParam = new LayoutParams(width, height1);
	    // The wrapper sits right of the title group, centred vertically, with a fixed width and
	    // the action button height.
	    searchBoxParam.addRule(RelativeLayout.RIGHT_OF, R.id.ab_title);
	    searchBoxParam.addRule(RelativeLayout.CENTER_VERTICAL);
	    searchBoxParam.leftMargin = this.host.getDimensionPixelOffset(R.dimen.action_bar_search_left_margin);
	    LayoutParams width2Param = new LayoutParams(-2, this.host.getDimensionPixelOffset(R.dimen.action_bar_action_button_height));
	    this.searchBox = ((AutoCompleteTextView)this.host.inflate(R.layout.search_bar));
	    this.searchBox.setId(R.id.ab_act_search);
	    this.searchBox.setBackgroundResource(R.drawable.editview_search1_bg);
	    this.searchBox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ab_search1, 0, 0, 0);
	    CursorUtils.setCursorDrawable(this.searchBox, R.drawable.text_cursor_holo);
	    this.searchBox.setHint(this.host.resolveString(R.string.search_edit_empty));
	    this.searchBox.setSingleLine(true);
	    this.searchBox.setSelectAllOnFocus(true);
	    this.searchBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.host.getDimensionPixelSize(R.dimen.action_bar_action_item_text_size));
	    this.searchBox.setTextColor(this.host.resolveColor(R.color.txt_action_bar_search));
	    this.searchBox.setPadding(this.host.getDimensionPixelOffset(R.dimen.action_bar_search_text_padding_left), 0, this.host.getDimensionPixelOffset(R.dimen.action_bar_search_text_padding_right), 0);
	    this.searchBox.setOnEditorActionListener(new SearchEditorActionListener(this));
	    // The box starts unable to take focus in touch mode while the wrapper group can;
	    // SearchFocusTask, posted for 300 ms later, lifts this.
	    this.searchBox.setFocusableInTouchMode(false);
	    this.host.postDelayed(new SearchFocusTask(this), 300L);
	    // The focus listener resizes the wrapper group, not the box; the box fills the wrapper's
	    // width.
	    this.searchBox.setOnFocusChangeListener(new SearchFocusChangeListener(this, RLsearchBg));
	    this.searchBox.setOnClickListener(this);
	    this.searchBox.setDropDownBackgroundResource(R.drawable.bg_search_launch);
	    this.searchBox.setDropDownVerticalOffset(this.host.getDimensionPixelOffset(R.dimen.action_bar_search_dropdown_vertical_offset));
	    // Suggestions start showing after one typed character.
	    this.searchBox.setThreshold(1);
	    // Loading starts before any adapter exists; updateSuggestions creates the adapter when the
	    // result arrives.
	    loadSuggestions();
	    width2Param = new LayoutParams(-1, this.host.getDimensionPixelOffset(R.dimen.action_bar_action_button_height));
	    RLsearchBg.addView(this.searchBox, width2Param);
	    addView(RLsearchBg, searchBoxParam);
	    this.searchBox.setTag(new ActionItem(-1, -2, null, null));
	    // Suggestion taps go to SearchItemClickListener2, separate from the plain click listener
	    // set above.
	    this.searchBox.setOnItemClickListener(new SearchItemClickListener2(this));
	  }
	  private void loadSuggestions()
	  {
	    // Runs LoadWordsTask off the UI thread; its result comes back through LoadWordsCallback.
	    SerialTaskExecutor.execute(new LoadWordsTask(this));
	  }
	  protected void showKeyboard(View v)
	  {
	    InputMethodManager imm = (InputMethodManager)this.host.getSystemService("input_method");
	    // Does nothing without an input method manager or a view; runtime exceptions from the
	    // manager are swallowed.
	    if ((imm != null) && (v != null))
	      try
	      {
	        imm.toggleSoftInput(0, 2);
	        imm.showSoftInput(v, 2);
	      }
	      catch (RuntimeException e) { }
	  }
	  public void hideKeyboard()
	  {
	    InputMethodManager imm = (InputMethodManager)this.host.getSystemService("input_method");
	    if (imm != null)
	    {
	      // Hides the keyboard for whichever view holds focus in the host, not necessarily the
	      // search box; with no focused view or no window token, nothing happens.
	      View v = this.host.getCurrentFocus();
	      if (v != null)
	      {
	        IBinder binder = v.getWindowToken();
	        if (binder != null)
	          try
	          {
	            imm.hideSoftInputFromWindow(binder, 0);
	          }
	          catch (RuntimeException e) { }
	      }
	    }
	  }
	  public void submitSearch(TextView v)
	  {
	    String key = this.searchBox.getText().toString();
	    // Emptiness is tested before trimming: "  abc " reaches onSearch as "abc", while "   "
	    // passes the test and reaches it as an empty string.
	    if (!TextUtils.isEmpty(key))
	    {
	      hideKeyboard();
	      // actionListener must be set before a non-empty search is submitted, since it is not
	      // null-checked here.
	      this.actionListener.onSearch(key.trim());
	    }
	    else
	    {
	      // With empty text, the keyboard is raised for v and focus moves to the box so the user
	      // can type.
	      showKeyboard(v);
	      this.searchBox.requestFocus();
	    }
	  }
	/**
	 * Builds a text-with-icon entry placed left of the menu button and records it in actionViews;
	 * id, icon and title are resource ids.
	 */
	private void addActionView(int id,int icon,int title){
			TextView ac = new TextView(host.getContext());
			ac.setId(id);
			ac.setGravity(Gravity.CENTER_VERTICAL);
			Drawable icon1 = this.host.resolveDrawable(icon);
			int l_width = this.host.getDimensionPixelOffset(R.dimen.action_bar_action_item_icon_side);
			// setCompoundDrawables draws with the bounds it is given, so the icon is sized here to
			// a square of action_bar_action_item_icon_side.
			icon1.setBounds(0,0,l_width,l_width);
			ac.setCompoundDrawables(icon1, null, null, null);
			ac.setTextColor(this.host.resolveColorStateList(R.color.action_bar_text));
		    ac.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.host.getDimensionPixelSize(R.dimen.action_bar_action_item_text_size));
			ac.setText(title);
			ac.setFocusable(true);
			ac.setOnClickListener(this);
			LayoutParams l_lp = new LayoutParams(-2, this.host.getDimensionPixelOffset(R.dimen.action_bar_action_button_height));
			l_lp.addRule(RelativeLayout.CENTER_VERTICAL);
		    l_lp.addRule(RelativeLayout.LEFT_OF, R.id.ab_btn_menu);
		    
		    l_width = this.host.getDimensionPixelOffset(R.dimen.action_bar_action_item_margin);
		    l_lp.leftMargin = l_width;
			actionViews.add(ac);
			this.addView(ac,l_lp);
	}	
	/**
	 * Showing the arrow also makes the title group clickable and focusable, and only then can
	 * onClick see it; hiding removes the group's background, and the visible branch sets none
	 * back.
	 */
	public void setBackVisible(boolean visible)
	{
	    this.backIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
	    this.titleContainer.setOnClickListener(visible ? this : null);
	    this.titleContainer.setFocusable(visible);
	    if (!visible)
	      this.titleContainer.setBackgroundDrawable(null);
	}
	public void setTitle(int title)
	{
	    this.titleText.setText(title);
	}
	public void setTitleTextColor(ColorStateList colors)
	{
	    this.titleText.setTextColor(colors);
	}
	public void setIconResource(int resId)
	{
	    this.titleIcon.setImageResource(resId);
	}
	public void setSearchEnabled(boolean enabled)
	{
	    // Disabling also hides the box with GONE; the wrapper group stays in the layout.
	    if (this.searchBox != null) {
	      this.searchBox.setEnabled(enabled);
	      this.searchBox.setVisibility(enabled ? View.VISIBLE : View.GONE);
	    }
	}
	public void addMenuItem(int kind, Integer icon, CharSequence title)
	{
	 	// The kind value is passed as both the count and the kind of the new item.
	 	addItem(new ActionItem(kind, kind, icon, title));
	}  
	public void addItem(ActionItem item)
	  {
	    this.items.add(item);
	    if (item.getBadge() != null)
	      this.iconItemCount += 1;
	    updateMenuVisibility(item);
	  }
	/**
	 * Visibility depends only on items.size(): hidden for zero or one item, shown from two on. For
	 * example, the first addItem hides the button and the second shows it; the item argument is
	 * not consulted.
	 */
	public void updateMenuVisibility(ActionItem item)
	  {
	    if (this.items.size() == 0)
	      this.menuButton.setVisibility(View.GONE);
	    else if (this.items.size() == 1)
	      this.menuButton.setVisibility(View.GONE);
	    else
	      this.menuButton.setVisibility(View.VISIBLE);
	}
	@Override
	public void onClick(View v)
	{
		// The title group reaches here only after setBackVisible(true) has registered this
		// listener.
		if(v == this.titleContainer){
	        if(this.callback != null) {
	        	this.callback.onFinish();
	        }
		}
		else{
			// A tap on the search box raises the keyboard and is still forwarded to the listener
			// below.
			if(v == searchBox){
				logText("点击输入框");
				showKeyboard(v);
			}
        	if(this.actionListener != null){
        		this.actionListener.onViewClick(v);
        	}		
		}
	}
	 @Override
	 public boolean onInterceptTouchEvent(MotionEvent event)
	 { 
	   // Every touch passing through the bar first clears the listener held by ListenerHolder;
	   // interception itself is left to the default behaviour.
	   ListenerHolder.getInstance().clearListener();
	   return super.onInterceptTouchEvent(event);
	 }
	 public void search()
	 {
	   // Does the same as the keyboard's search action, with the same empty-text handling.
	   submitSearch(this.searchBox);
	 }
	 
	 void updateSuggestions(List words)
	  {
	    // The first result builds the adapter around the given list and attaches it to the box;
	    // later results replace the adapter's contents in place and rebind it through the host.
	    if (this.suggestionAdapter == null)
	    {
	      this.suggestionAdapter = new ArrayAdapter(this.host, R.layout.search_auto_complete_item, R.id.txt_auto_complete_words, words);
	      this.suggestionAdapter.setDropDownViewResource(R.layout.search_auto_complete_item);
	      this.searchBox.setAdapter(this.suggestionAdapter);
	    }
	    else
	    {
	      this.suggestionAdapter.clear();
	      Iterator localIterator = words.iterator();
	      while (localIterator.hasNext())
	      {
	        // Elements must be Strings here, or the cast throws ClassCastException.
	        String s = (String)localIterator.next();
	        this.suggestionAdapter.add(s);
	      }
	      this.suggestionAdapter.setDropDownViewResource(R.layout.search_auto_complete_item);
	      ActivityContext bindHost = host;
	      bindHost.bindAdapter(this.suggestionAdapter);
	    }
	  }
	 	void logText(String text) {}
}
