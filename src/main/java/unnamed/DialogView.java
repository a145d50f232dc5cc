/*
 * Builds a dialog layout in code and offers setters to fill it. initViews puts together a centered
 * vertical body: a title bar with back arrow, logo and title on the left and a close button and
 * optional action icon on the right, then a divider, a content area that takes the spare height,
 * and a bar of three buttons in positive, negative, secondary order. Every change to a button's
 * visibility runs layoutButtons, which resizes and spaces the buttons by how many are shown.
 * Button listeners pass through autoDismissing, which can finish the host after they run.
 * setBackCallback makes the whole title row a back target that reaches the stored callback through
 * BackClickListener2.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import anzhi.pad.R;

public class DialogView extends RelativeLayout {
    private ActivityContext host;
    private RelativeLayout titleBar;
    private ImageView backArrow;
    private AnimatedIconView titleLogo;
    private TextView titleText;
    private TextView closeButton;
    private TextView titleAction;
    private RelativeLayout contentContainer;
    private LinearLayout buttonBar;
    private View titleDivider;
    private TextView positiveButton;
    private TextView negativeButton;
    private TextView secondaryButton;
    private View content;
    private LinearLayout titleRow;
    private LinearLayout bodyLayout;
    private boolean autoDismiss;
    /**
     * Read by BackClickListener2 at click time; null makes a title-row tap do nothing.
     */
    BackCallback backCallback;
    
    public DialogView(ActivityContext host) {
        super(host.getUiContext());
        this.host = host;
        this.initViews();
    }
    
    public Context getHostContext() {
        return this.host.getUiContext();
    }
    
    public View getContent() {
        return this.content;
    }
    
    /**
     * Only View.VISIBLE counts as visible; INVISIBLE, GONE or no arrow at all count as hidden.
     */
    public boolean isBackArrowVisible() {
        if (this.backArrow != null && this.backArrow.getVisibility() == View.VISIBLE)
            return true;
        return false;
    }
    
    public BackCallback getBackCallback() {
        return this.backCallback;
    }
    
    public void setCloseListener(OnClickListener listener) {
        if (this.closeButton != null)
            this.closeButton.setOnClickListener(listener);
    }
    
    public void setTitleActionListener(OnClickListener listener) {
        if (this.titleAction != null)
            this.titleAction.setOnClickListener(listener);
    }
    
    /**
     * The icon is set as the background, and the view is shown because initViews starts it GONE.
     */
    public void setTitleActionIcon(int iconResId) {
        if (this.titleAction != null) {
            this.titleAction.setVisibility(View.VISIBLE);
            this.titleAction.setBackgroundResource(iconResId);
        }
    }
    
    public View getTitleAction() {
        return this.titleAction;
    }
    
    /**
     * A null callback removes the title row's background and hides the arrow, which also clears
     * the stored callback; the row's click listener stays attached but finds no callback. A
     * non-null callback shows the arrow and wires the row so that a tap anywhere on it, not just
     * on the arrow, calls onBack.
     */
    public void setBackCallback(BackCallback callback) {
        if (callback == null) {
            this.titleRow.setBackgroundResource(0);
            this.setBackArrowVisible(false);
        } else {
            this.titleRow.setBackgroundResource(R.drawable.dialog_title);
            this.setBackArrowVisible(true);
            this.backCallback = callback;
            
            if (this.titleRow != null)
                this.titleRow.setOnClickListener(new BackClickListener2(this));
        }
    }
    
    /**
     * Hiding the arrow drops the callback, so isBackArrowVisible and a title-row tap stay in step;
     * showing it leaves the callback as it is. Nothing happens when there is no arrow.
     */
    private void setBackArrowVisible(boolean visible) {
        if (this.backArrow != null) {
            this.backArrow.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (!visible)
                this.backCallback = null;
        }
    }
    
    private void initViews() {
        // The body wraps its content and is centered in this RelativeLayout, so the dialog sits in
        // the middle of whatever space it is given.
        this.bodyLayout = new LinearLayout(this.getHostContext());
        this.bodyLayout.setOrientation(LinearLayout.VERTICAL);
        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.addView(this.bodyLayout, params);
        
        this.titleBar = new RelativeLayout(this.getHostContext());
        this.titleBar.setId(R.id.dlg_title_bar);
        // One padding value sets both side paddings of the title bar and the gap after the back
        // arrow.
        int padding = this.host.getDimensionPx(R.dimen.dlg_title_bar_padding);
        this.titleBar.setPadding(padding, 0, padding, 0);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                this.host.getDimensionPx(R.dimen.dlg_title_bar_height));
        this.bodyLayout.addView(this.titleBar, params2);
        
        this.titleRow = new LinearLayout(this.getHostContext());
        this.titleRow.setOrientation(LinearLayout.HORIZONTAL);
        // Fills the title bar's height, so the row and its pressed background span the bar from
        // top to bottom.
        LayoutParams params3 = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
        params3.addRule(RelativeLayout.CENTER_VERTICAL);
        this.titleBar.addView(this.titleRow, params3);
        
        this.backArrow = new ImageView(this.getHostContext());
        this.backArrow.setId(R.id.dlg_back_arrow);
        this.backArrow.setBackgroundResource(R.drawable.ic_ab_back_pop);
        this.backArrow.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Not clickable or focusable, so taps go to titleRow; duplicating the parent's state lets
        // the arrow show the row's pressed look.
        this.backArrow.setClickable(false);
        this.backArrow.setFocusable(false);
        this.backArrow.setFocusableInTouchMode(false);
        this.backArrow.setDuplicateParentStateEnabled(true);
        this.backArrow.setVisibility(View.GONE);
        this.backArrow.setPadding(0, 0, padding, 0);
        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 16 is Gravity.CENTER_VERTICAL.
        params4.gravity = 16;
        this.titleRow.addView(this.backArrow, params4);
        
        this.titleLogo = new AnimatedIconView(this.getHostContext());
        LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.titleRow.addView(this.titleLogo, params5);
        
        this.titleText = new TextView(this.getHostContext());
        this.titleText.setTextColor(this.host.loadColor(R.color.dlg_title));
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, which matches the pixel size returned by
        // getDimensionPx.
        this.titleText.setTextSize(0, this.host.getDimensionPx(R.dimen.dlg_title_text_size));
        this.titleText.setText(R.string.dlg_title_common);
        LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params6.gravity = 16;
        this.titleRow.addView(this.titleText, params6);
        
        this.closeButton = new TextView(this.host);
        // The close button needs its id before titleAction is added, because titleAction's LEFT_OF
        // rule reads that id.
        this.closeButton.setId(R.id.dlg_close);
        this.closeButton.setBackgroundResource(R.drawable.dialog_close);
        LayoutParams params7 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params7.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params7.addRule(RelativeLayout.CENTER_VERTICAL);
        params7.leftMargin = this.host.getDimensionPx(R.dimen.dlg_close_margin);
        this.titleBar.addView(this.closeButton, params7);
        
        this.titleAction = new TextView(this.host);
        this.titleAction.setVisibility(View.GONE);
        LayoutParams params8 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params8.addRule(RelativeLayout.CENTER_VERTICAL);
        params8.addRule(RelativeLayout.LEFT_OF, this.closeButton.getId());
        this.titleBar.addView(this.titleAction, params8);
        
        this.titleDivider = new View(this.getHostContext());
        this.titleDivider.setId(R.id.dlg_title_bar_divider);
        this.titleDivider.setBackgroundResource(R.drawable.dialog_divider);
        // A 1-pixel-high line between the title bar and the content, inset on both sides.
        LinearLayout.LayoutParams params9 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        params9.leftMargin = this.host.getDimensionPx(R.dimen.setting_divider_margin_left_right);
        params9.rightMargin = this.host.getDimensionPx(R.dimen.setting_divider_margin_left_right);
        this.bodyLayout.addView(this.titleDivider, params9);
        
        this.contentContainer = new RelativeLayout(this.getHostContext());
        LinearLayout.LayoutParams params10 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        this.bodyLayout.addView(this.contentContainer, params10);
        
        this.buttonBar = new LinearLayout(this.getHostContext());
        this.buttonBar.setId(R.id.dlg_button_bar);
        this.buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        // 1 is Gravity.CENTER_HORIZONTAL, which centers the buttons in the bar.
        this.buttonBar.setGravity(1);
        LinearLayout.LayoutParams params11 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params11.topMargin = this.host.getDimensionOffset(R.dimen.dlg_button_margin_top);
        params11.bottomMargin = this.host.getDimensionOffset(R.dimen.dlg_button_margin_bottom);
        params11.leftMargin = this.host.getDimensionOffset(R.dimen.dlg_button_margin_bottom);
        params11.rightMargin = this.host.getDimensionOffset(R.dimen.dlg_button_margin_bottom);
        this.bodyLayout.addView(this.buttonBar, params11);
        
        // Buttons start at the two-button width; the layoutButtons call at the end sets the width
        // that fits the visible count.
        int i = this.host.getDimensionPx(R.dimen.dlg_2_button_width);
        int height = this.host.getDimensionPx(R.dimen.dlg_button_height);
        this.positiveButton = new TextView(this.getHostContext());
        // 17 is Gravity.CENTER.
        this.positiveButton.setGravity(17);
        this.positiveButton.setBackgroundResource(R.drawable.dialog_btn_confirm);
        this.positiveButton.setTextColor(this.host.loadColorStateList(R.color.dialog_button_confirm));
        this.positiveButton.setTextSize(0, this.host.getDimensionPx(R.dimen.dlg_button_text_size));
        this.positiveButton.setFocusable(true);
        LinearLayout.LayoutParams params12 = new LinearLayout.LayoutParams(i, height);
        params12.weight = 0.0f;
        this.buttonBar.addView(this.positiveButton, params12);
        
        this.negativeButton = new TextView(this.getHostContext());
        // Starts hidden, so a fresh dialog shows only the positive and secondary buttons.
        this.negativeButton.setVisibility(View.GONE);
        this.negativeButton.setGravity(17);
        this.negativeButton.setBackgroundResource(R.drawable.dialog_btn_cancel);
        this.negativeButton.setTextColor(this.host.loadColorStateList(R.color.dialog_button_negative_cancel));
        this.negativeButton.setTextSize(0, this.host.getDimensionPx(R.dimen.dlg_button_text_size));
        this.negativeButton.setFocusable(true);
        LinearLayout.LayoutParams params13 = new LinearLayout.LayoutParams(i, height);
        params13.weight = 0.0f;
        this.buttonBar.addView(this.negativeButton, params13);
        
        this.secondaryButton = new TextView(this.getHostContext());
        this.secondaryButton.setGravity(17);
        this.secondaryButton.setBackgroundResource(R.drawable.dialog_btn_cancel);
        this.secondaryButton.setTextColor(this.host.loadColorStateList(R.color.dialog_button_negative_cancel));
        this.secondaryButton.setTextSize(0, this.host.getDimensionPx(R.dimen.dlg_button_text_size));
        this.secondaryButton.setFocusable(true);
        LinearLayout.LayoutParams params14 = new LinearLayout.LayoutParams(i, height);
        params14.weight = 0.0f;
        this.buttonBar.addView(this.secondaryButton, params14);
        
        // With the negative button hidden, this counts two buttons and applies the two-button
        // sizes.
        this.layoutButtons();
    }
    
    // Sizes and spaces the buttons according to how many of them are visible.
    private void layoutButtons() {
        // index counts buttons that are not GONE; INVISIBLE ones still take space and are counted.
        int index = 0;
        if (this.positiveButton.getVisibility() != View.GONE)
            index = 0 + 1;
        if (this.secondaryButton.getVisibility() != View.GONE)
            index += 1;
        if (this.negativeButton.getVisibility() != View.GONE)
            index += 1;
        // Three buttons: all get the narrower three-button width, and the second and third get a
        // left margin as a gap.
        if (index == 3) {
            int i = this.host.getDimensionPx(R.dimen.dlg_3_button_width);
            this.positiveButton.getLayoutParams().width = i;
            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) this.negativeButton.getLayoutParams();
            params2.width = i;
            params2.height = this.host.getDimensionPx(R.dimen.dlg_button_height);
            params2.leftMargin = this.host.getDimensionPx(R.dimen.dlg_button_margin);
            this.negativeButton.setLayoutParams(params2);
            LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) this.secondaryButton.getLayoutParams();
            params3.width = i;
            params3.height = this.host.getDimensionPx(R.dimen.dlg_button_height);
            params3.leftMargin = this.host.getDimensionPx(R.dimen.dlg_button_margin);
            this.secondaryButton.setLayoutParams(params3);
        } else if (index == 2) {
            int i = this.host.getDimensionPx(R.dimen.dlg_2_button_width);
            this.positiveButton.getLayoutParams().width = i;
            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) this.negativeButton.getLayoutParams();
            params2.width = i;
            params2.height = this.host.getDimensionPx(R.dimen.dlg_button_height);
            params2.leftMargin = 0;
            this.negativeButton.setLayoutParams(params2);
            LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) this.secondaryButton.getLayoutParams();
            params3.width = i;
            params3.height = this.host.getDimensionPx(R.dimen.dlg_button_height);
            params3.leftMargin = this.host.getDimensionPx(R.dimen.dlg_button_margin);
            this.secondaryButton.setLayoutParams(params3);
        } else if (index == 1) {
            int i = this.host.getDimensionPx(R.dimen.dlg_1_button_width);
            this.positiveButton.getLayoutParams().width = i;
            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) this.negativeButton.getLayoutParams();
            params2.width = i;
            params2.height = this.host.getDimensionPx(R.dimen.dlg_button_height);
            params2.leftMargin = 0;
            this.negativeButton.setLayoutParams(params2);
            LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) this.secondaryButton.getLayoutParams();
            params3.width = i;
            params3.height = this.host.getDimensionPx(R.dimen.dlg_button_height);
            params3.leftMargin = 0;
            this.secondaryButton.setLayoutParams(params3);
        }
    }
    
    public void setTitleRes(int titleRes) {
        this.setTitle(this.host.loadText(titleRes));
    }
    
    public void setTitle(CharSequence title) {
        if (this.titleText != null)
            this.titleText.setText(title);
    }
    
    public void setPositiveTextRes(int textRes) {
        this.setPositiveText(this.host.loadText(textRes));
    }
    
    public void setPositiveText(CharSequence text) {
        this.positiveButton.setText(text);
    }
    
    /**
     * Passing null removes any listener, since autoDismissing returns null for it.
     */
    public void setPositiveListener(OnClickListener listener) {
        this.positiveButton.setOnClickListener(autoDismissing(listener));
    }
    
    public View getPositiveButton() {
        return this.positiveButton;
    }
    
    public View getSecondaryButton() {
        return this.secondaryButton;
    }
    
    public View getNegativeButton() {
        return this.negativeButton;
    }
    
    public ViewGroup getContainer() {
        return this.contentContainer;
    }
    
    /**
     * A dialog that is not cancelable has no close button; only its buttons close it.
     */
    public void setCancelable(boolean cancelable) {
        this.closeButton.setVisibility(cancelable ? View.VISIBLE : View.GONE);
    }
    
    /**
     * Uses the same padding dimension as the message text; false sets the padding to 0 on all
     * sides.
     */
    public void setContentPadded(boolean padded) {
        int padding = padded ? this.host.getDimensionPx(R.dimen.dlg_content_padding) : 0;
        this.contentContainer.setPadding(padding, padding, padding, padding);
    }
    
    /**
     * With autoDismiss set, a button tap also finishes the host (a DialogActivity) once the
     * button's own listener has run.
     */
    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }
    
    /**
     * autoDismiss is read at click time, so setAutoDismiss takes effect even after listeners are
     * set. The wrapped listener runs first, then host.finish().
     */
    private OnClickListener autoDismissing(final OnClickListener listener) {
        if (listener == null)
            return null;
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                if (autoDismiss)
                    host.finish();
            }
        };
    }
    
    /**
     * Re-lays out the bar so widths and gaps match the new count.
     */
    public void setNegativeVisible(boolean visible) {
        this.negativeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        this.layoutButtons();
    }
    
    public void setNegativeTextRes(int textRes) {
        this.setNegativeText(this.host.loadText(textRes));
    }
    
    public void setNegativeText(CharSequence text) {
        this.negativeButton.setText(text);
    }
    
    public void setNegativeListener(OnClickListener listener) {
        this.negativeButton.setOnClickListener(autoDismissing(listener));
    }
    
    public void setSecondaryVisible(boolean visible) {
        this.secondaryButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        this.layoutButtons();
    }
    
    public void setSecondaryTextRes(int textRes) {
        this.setSecondaryText(this.host.loadText(textRes));
    }
    
    /**
     * Setting text also shows the secondary button and re-lays out the bar; the positive and
     * negative text setters leave visibility alone.
     */
    public void setSecondaryText(CharSequence text) {
        this.secondaryButton.setText(text);
        this.secondaryButton.setVisibility(View.VISIBLE);
        this.layoutButtons();
    }
    
    public void setSecondaryListener(OnClickListener listener) {
        this.secondaryButton.setOnClickListener(autoDismissing(listener));
    }
    
    /**
     * The divider hides and shows with the title bar, so no stray line is left behind.
     */
    public void setTitleBarVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        this.titleBar.setVisibility(visibility);
        this.titleDivider.setVisibility(visibility);
    }
    
    /**
     * Hides only the bar; button visibility and sizes stay as they are.
     */
    public void setButtonBarVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        this.buttonBar.setVisibility(visibility);
    }
    
    public void setPositiveVisible(boolean visible) {
        this.positiveButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        this.layoutButtons();
    }
    
    /**
     * Replaces any previous content; null just clears it. The new view gets the dlg_content id,
     * and layout params that are missing or are not RelativeLayout params are replaced with full
     * width and wrapped height.
     */
    public void setContentView(View view) {
        if (this.content != null)
            this.contentContainer.removeView(this.content);
        
        this.content = view;
        
        if (this.content != null) {
            this.content.setId(R.id.dlg_content);
            ViewGroup.LayoutParams params = this.content.getLayoutParams();
            if (params == null || !(params instanceof LayoutParams)) {
                params = new LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                this.content.setLayoutParams(params);
            }
            this.contentContainer.addView(this.content, params);
        }
    }
    
    public void setMessageRes(int messageRes) {
        this.setMessageResWithScroll(messageRes, false);
    }
    
    public void setMessageResWithScroll(int messageRes, boolean enabled) {
        this.setMessageWithScroll(this.host.loadText(messageRes), enabled);
    }
    
    public void setMessage(CharSequence message) {
        this.setMessageWithScroll(message, false);
    }
    
    /**
     * Each call builds a new padded TextView and makes it the content, replacing what was there.
     * With scrolling enabled, ScrollMessageTask runs 300 ms later through this view's message
     * queue and moves the text into a ScrollView.
     */
    public void setMessageWithScroll(CharSequence message, boolean enabled) {
        TextView textView = new TextView(this.getHostContext());
        textView.setTextColor(this.host.loadColor(R.color.dlg_msg));
        textView.setTextSize(0, this.host.getDimensionPx(R.dimen.dlg_msg_text_size));
        textView.setGravity(16);
        int padding = this.host.getDimensionPx(R.dimen.dlg_content_padding);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(message);
        this.setContentView(textView);
        if (enabled)
            this.postDelayed(new ScrollMessageTask(this, textView), 300L);
    }
}
