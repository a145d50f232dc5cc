/*
 * Base card for an app. Its content area is inflated from a layout holding info fields, a rating
 * bar and two badge icons, and its option area holds an OpProgressView button. These child views
 * exist only after createCustomView and createOptionView have run, so most setters check for null
 * and do nothing before then. Subclasses drive the button through the setOp helpers, each of which
 * sets a mode or a style on opView, and a click on the option area is reported to the
 * GridItemClickListener.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import anzhi.pad.R;

public class AppItemView extends GridItemCard
implements View.OnClickListener {

    private LinearLayout contentView;
    private TextView bottomLeftInfo;
    private TextView centerRightInfo;
    private TextView centerLeftInfo;
    private TextView bottomRightInfo;
    private RatingBar ratingBar;
    private OpProgressView opView;
    private ImageView officialIcon;
    private ImageView hdIcon;
    
    /**
     * Optional; clicks on the option view are dropped while it is null.
     */
    private GridItemClickListener listener;
    
    public AppItemView(ActivityContext owner, ListHost listHost, Object data) {
        super(owner, listHost, data);
    }

    protected OpProgressView getOpView() {
        return this.opView;
    }
    
    public void setListener(GridItemClickListener listener) {
        this.listener = listener;
    }
    
    /**
     * The info visibility setters use GONE, which frees the space, unlike setOpVisible.
     */
    public void setBottomLeftInfoVisible(boolean v) {
    	if (bottomLeftInfo != null) {
			bottomLeftInfo.setVisibility(v ? View.VISIBLE : View.GONE);
    	}
    }
    
    public void setCenterRightInfoVisible(boolean v) {
    	if (centerRightInfo != null) {
            centerRightInfo.setVisibility(v ? View.VISIBLE : View.GONE);
    	}
    }

    public void setCenterLeftInfoVisible(boolean v) {
    	if (centerLeftInfo != null) {
			centerLeftInfo.setVisibility(v ? View.VISIBLE : View.GONE);
        }
    }

    public void setRatingVisible(boolean v) {
    	if (ratingBar != null) {
			ratingBar.setVisibility(v ? View.VISIBLE : View.GONE);
        }
    }

    public void setBottomRightInfoVisible(boolean v) {
    	if (bottomRightInfo != null) {
			bottomRightInfo.setVisibility(v ? View.VISIBLE : View.GONE);
        }
    }

    public void setRating(float r) {
    	if (ratingBar != null) {
        	// Each change to a child view is wrapped between the superclass's lockLayout and
        	// unlockLayout.
        	this.lockLayout();
			ratingBar.setRating(r);
			this.unlockLayout();
        }
    }
    
    /**
     * Unlike the other setters, the text setters have no null check, so createCustomView must have
     * run first.
     */
    public void setBottomRightText(CharSequence txt) {
        bottomRightInfo.setText(txt);
    }

    public void setCenterRightText(CharSequence txt) {
        centerRightInfo.setText(txt);
    }

    public void setCenterLeftText(CharSequence txt) {
        centerLeftInfo.setText(txt);
    }

    public void setOfficialIcon(Drawable drawable) {
    	if (officialIcon != null) {
        	this.lockLayout();
        	officialIcon.setImageDrawable(drawable);
			this.unlockLayout();
        }
    }

    public void setOfficialIconVisibility(int visibility) {
    	if (officialIcon != null) {
        	this.lockLayout();
        	officialIcon.setVisibility(visibility);
			this.unlockLayout();
        }
    }
    
    public void setHdIcon(Drawable drawable) {
    	if (hdIcon != null) {
			this.lockLayout();
			hdIcon.setImageDrawable(drawable);
			this.unlockLayout();
        }
    }

    public void setHdIconVisibility(int visibility) {
    	if (hdIcon != null) {
        	this.lockLayout();
        	hdIcon.setVisibility(visibility);
			this.unlockLayout();
        }
    }
    
    public void setBottomLeftText(CharSequence txt) {
        bottomLeftInfo.setText(txt);
    }

    protected void setUpdateAction(long appId) {
        // A delta version cached for a positive id selects the delta update label, text size and
        // colour. Anything else, including id 0, gets the normal update label.
        if (appId > 0 && InstalledAppCache.getInstance(getOwner()).getDeltaVersion(appId) != null) {
        	this.setOpText(this.getResources2().getString(R.string.delta_update));
        	this.opView.setLabelSizeRes(R.dimen.update_list_item_delta_op_text_size);
        	this.setOpTextColor(getOwner().getColorValue(R.color.txt_op_delta_update));
        } else {
        	this.setOpText(this.getResources2().getString(R.string.update));
        	this.opView.setLabelSizeRes(R.dimen.list_item_op_text_size);
        	this.setOpTextColor(getOwner().getColorValue(R.color.txt_op_update));
        }
    }
    
    public void setOpText(CharSequence txt) {
    	if (opView != null) {
        	this.lockLayout();
    		opView.setLabel(txt);
			this.unlockLayout();
        }
    }
    
    public void setOpTextColor(int color) {
    	if (this.opView != null) {
        	this.lockLayout();
        	this.opView.setLabelColor(color);
			this.unlockLayout();
        }
    }
    
    public void setOpVisible(boolean v) {
    	if (this.opView != null) {
    		// INVISIBLE keeps the button's space in the row.
    		this.opView.setVisibility(v ? View.VISIBLE : View.INVISIBLE);
        }
    }
    
    public void setOpEnabled(boolean enabled) {
    	if (this.opView != null) {
        	this.lockLayout();
        	this.opView.setActive(enabled);
			this.unlockLayout();
        }
    }
    
    /**
     * Shows the frame and switches to mode 0, then passes both values and the flag straight to
     * setProgress.
     */
    public void setOpProgress(float state, float delta, boolean paused) {
    	if (this.opView != null) {
        	this.lockLayout();
			this.opView.setFrameVisible(true);
        	this.opView.setMode(0);
        	this.opView.setProgress(state, delta, paused);
			this.unlockLayout();
        }
    }
    
    /**
     * Same as setOpProgress, but in mode 2 and with the flag always false.
     */
    public void setOpPendingProgress(float state, float delta) {
    	if (this.opView != null) {
        	this.lockLayout();
			this.opView.setFrameVisible(true);
        	this.opView.setMode(2);
        	this.opView.setProgress(state, delta, false);
			this.unlockLayout();
        }
    }
    
    /**
     * Sets mode 1 and hides the frame; this is the only helper that hides it.
     */
    public void setOpWaiting() {
    	if (this.opView != null) {
        	this.lockLayout();
			this.opView.setFrameVisible(false);
        	this.opView.setMode(1);
			this.unlockLayout();
        }
    }
    
    /**
     * Sets mode -1 with the frame shown and leaves the progress values untouched.
     */
    public void setOpIdle() {
    	if (this.opView != null) {
        	this.lockLayout();
			this.opView.setFrameVisible(true);
        	this.opView.setMode(-1);
			this.unlockLayout();
        }
    }
    
    /**
     * Setting a background also shows the frame, which undoes a hidden frame left by an earlier
     * setOpWaiting.
     */
    public void setOpBackgroundRes(int res) {
    	if (this.opView != null) {
			this.lockLayout();
			this.opView.setFrameVisible(true);
    		this.opView.setBackgroundRes(res);
			this.unlockLayout();
        }
    }

    public void setOpSelected(boolean selected) {
        if (this.opView != null) {
			this.lockLayout();
			this.opView.setSelectedState(selected);
			this.unlockLayout();
        }
    }
    
	@Override
	public View createCustomView() {
		// Inflated without a parent. Any id missing from the layout leaves its field null, which
		// the guarded setters tolerate.
		this.contentView = (LinearLayout) this.getOwner().getLayoutInflater().inflate(
                R.layout.base_app_item_content, null);
		
    	this.bottomLeftInfo = (TextView) this.contentView.findViewById(R.id.bottom_left_info);
    	this.bottomRightInfo = (TextView) this.contentView.findViewById(R.id.bottom_right_info);
    	this.ratingBar = (RatingBar) this.contentView.findViewById(R.id.rat_rating);
    	this.centerRightInfo = (TextView) this.contentView.findViewById(R.id.center_right_info);
    	this.centerLeftInfo = (TextView) this.contentView.findViewById(R.id.center_left_info);
    	this.officialIcon = (ImageView) this.contentView.findViewById(R.id.img_official);
    	this.hdIcon = (ImageView) this.contentView.findViewById(R.id.img_hd);
		return this.contentView;
	}

	@Override
	public View createOptionView() {
        // The container fills the row height and has 5 pixels of right padding.
        RelativeLayout init = new RelativeLayout(this.getContext());
        init.setLayoutParams(new RelativeLayout.LayoutParams(
        		LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT));
        init.setPadding(0, 0, 5, 0);
        
		this.opView = new OpProgressView(this.getOwner());
		this.opView.setGravity(Gravity.CENTER);
		this.opView.setLabelSizeRes(R.dimen.list_item_op_text_size);
		this.opView.setProgressLabelSizeRes(R.dimen.list_item_op_text_size);
		this.opView.setLabelColor(getOwner().getColorValue(R.color.txt_op_downloading));
		this.opView.setProgressLabelColor(getOwner().getColorValue(R.color.txt_op_downloading));
		this.opView.setProgressColors(
		    getOwner().getColorValue(R.color.list_op_progress_normal),
			getOwner().getColorValue(R.color.list_op_progress_delta),
            getOwner().getColorValue(R.color.list_op_progress_waiting),
            getOwner().getColorValue(R.color.list_op_progress_installing),
            getOwner().getColorValue(R.color.list_op_progress_validating));
		// The button mirrors the container's state, since the click listener sits on the
		// container.
		this.opView.setDuplicateParentStateEnabled(true);
		// The button starts at zero progress.
		this.resetOpProgress();

        RelativeLayout.LayoutParams inParams = new RelativeLayout.LayoutParams(
        		this.getOwner().getDimenSize(R.dimen.list_item_op_width),
        		this.getOwner().getDimenSize(R.dimen.list_item_height));
        inParams.addRule(RelativeLayout.CENTER_VERTICAL);
        init.addView(this.opView, inParams);
        // The container, not the button, receives clicks; onClick checks that the clicked view is
        // the option view.
        init.setOnClickListener(this);
		return init;
	}
    
    /**
     * Zero progress with the flag false; does nothing before the option view exists.
     */
    public void resetOpProgress() {
		if (this.opView != null) {
			this.opView.setProgress(0.0f, 0.0f, false);
		}
    }

    @Override
    public Object getImageKey() {
        // The base card supplies no image key, secondary key or default icon; subclasses override
        // these.
        return null;
    }

    @Override
    public Object getSecondaryKey() {
        return null;
    }

    @Override
    public Drawable getDefaultIcon(Object key) {
        return null;
    }

	@Override
	public void onClick(View v) {
		// Clicks on any other view are ignored.
		if(v == this.getOptionView()) {
			if(listener != null) {
				listener.onAppActionClick(this);
			}
		}
		
	}
}
