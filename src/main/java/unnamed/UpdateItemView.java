/*
 * Shows one AppTask as a list row whose op button and popup menu follow the app's download and
 * install status. Binding goes from setData or bindItem to refresh to updateState, which reads the
 * download state from DownloadManager and the installed version from InstalledAppCache. It maps
 * them to a display state number and calls setState or setStateWithProgress, and applyState then
 * styles the op button and toggles popup items 2 and 3. The updating flag is true while a refresh
 * runs during binding or construction. Popup selections are passed on to the ItemStateListener.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import anzhi.pad.R;

public class UpdateItemView extends AppItemView implements OnItemSelectedListener {
	public UpdateItemView(ActivityContext context, ListHost host, AppTask data, int position) {
		super(context, host, data);
		position2 = position;
		init();
	}

	private int position2;
	/**
	 * Current display state; -1 means none has been applied yet or an undefined state was
	 * rejected.
	 */
	protected int state;
	private TextView bottomLeftInfo2;
	private TextView bottomRightInfo2;
	private TextView topInfo;
	private ImageView arrowView;
	/**
	 * True while bindItem or init is refreshing; it changes the last argument given to
	 * setOpProgress in state 1.
	 */
	private boolean updating;
	private PopupIconMenu popupMenu;
	/**
	 * When true, onBind skips the parent binding and clears the icon instead.
	 */
	private boolean actionsDisabled = false;
	private ItemStateListener listener3;
	/**
	 * State passed to the previous applyState call; state 1 compares it with 8.
	 */
	private int lastState = -1;
	@Override
	public void setData(Object data){
		// data must be an AppTask, or the cast throws.
		bindItem((AppTask) data);
	}
	public int getState(){
		return state;
	}
	public PopupIconMenu getPopupMenu(){
		return popupMenu;
	}
	@Override
	public OpProgressView getOpView(){
		return super.getOpView();
	}
	public void setPosition2(int position){
		position2 = position;
	}
	@Override
	public void setBottomLeftText(CharSequence text){
		if (text != null){
			bottomLeftInfo2.setText(text);
		}
	}
	@Override
	public void setBottomRightText(CharSequence text){
		if (text != null){
			bottomRightInfo2.setText(text);
		}
	}
	public void setArrowVisible(boolean visible){
		if (arrowView != null){
			arrowView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
	public void setTopInfo(CharSequence info){
		if (info != null){
			topInfo.setText(info);
		}
	}
	/**
	 * The op button's container takes the clicks, so it is the one made (un)clickable.
	 */
	public void setOpClickable(boolean clickable){
		getOptionView().setClickable(clickable);
	}
	public void setActionsDisabled(boolean disabled){
		actionsDisabled = disabled;
	}
	public void setListener(ItemStateListener listener){
		listener3 = listener;
	}
	public int getMode(){
		// Returns position2, the position given at construction or by setPosition2.
		return position2;
	}
	public void bindItem(AppTask data){
		super.setData(data);
		// Progress is reset before the refresh, and updating is true only around it, so
		// setOpProgress gets false as its last argument during binding.
		updating = true;
		resetOpProgress();
		refresh();
		updating = false;
	}
	protected void setState(int state,boolean clickable){
		// setState passes -1 as the progress; only states 1 and 6 read it.
		setStateWithProgress(state,-1,clickable);
	}	
	protected void setStateWithProgress(int state, float progress,boolean clickable){
		// changed is what applyState receives as its clickable argument, so most cases restyle
		// only when the state number differs from the previous one.
		boolean changed = this.state != state;
		this.state = state;
		// The clickable flag is applied before applyState, so cases that call setOpClickable
		// themselves, such as 3 and 11 with false, override it when they run.
		setOpClickable(clickable);
		applyState(state,changed,progress);
	}
	private void init(){
		// Starting from -1 means the first state applied counts as changed.
		state = -1;
		updating = true;
		refresh();
		updating = false;
	}
	@Override
	public PopupIconMenu createPopup(){
		// Items are added in this order; applyState toggles them by indexes 2 and 3, and
		// selections are reported back to this view.
		popupMenu = new PopupIconMenu(getOwner());
		popupMenu.setOnItemSelectedListener(UpdateItemView.this);
		popupMenu.addItem(R.drawable.ic_detail, R.string.details);
		popupMenu.addItem(R.drawable.ic_delete, R.string.uninstall);
		popupMenu.addItem(R.drawable.ic_ignore, R.string.ignore);
		popupMenu.addItem(R.drawable.ic_popup_cancel, R.string.cancel);
		return popupMenu;
	}
	@Override
	public View createCustomView(){
		// Inflates the row's custom content and keeps its three info texts and arrow for the
		// setters above, which ignore null text.
		RelativeLayout contentView = (RelativeLayout)getOwner().inflateLayout(R.layout.update_app_item_content);
		bottomLeftInfo2 = ((TextView)contentView.findViewById(R.id.txt_bottom_left_info));
		bottomRightInfo2 = ((TextView)contentView.findViewById(R.id.txt_bottom_right_info));
		topInfo = ((TextView)contentView.findViewById(R.id.txt_top_info));
		arrowView = (ImageView)contentView.findViewById(R.id.img_arrow);
		return contentView;
	}
	public void refresh(){
		updateState(null);
	}
	public void updateState(Integer newState){
		AppTask task = (AppTask) getData();
		// Nothing happens without bound data.
		if (task != null){
			DownloadManager downloadMgr = DownloadManager.getInstance(getOwner());
			InstalledAppCache appMgr = InstalledAppCache.getInstance(getOwner());
			final long taskId = task.getId();
			final String packageName = task.getPackageName();
			final int taskVersionCode = task.getVersionCode();
			Integer currentState;
			// A null newState means the current state is read from DownloadManager; callers may
			// instead pass a download state to apply without that lookup.
			if(newState == null){
				 currentState = downloadMgr.getStateById(taskId);
			}
			else{
				 currentState = newState;
			}
			Integer installedVersion = appMgr.getVersionCode(packageName);
			boolean installed = installedVersion != null;
			// With no download state, the installed version decides. For example, version 10
			// installed against task version 12 gives 4 when the task is openable and 5 otherwise;
			// an equal or newer install, or none, gives 0.
			if (currentState == null){
				if (installed){
					if (installedVersion < taskVersionCode){
						if (task.isOpenable()){
							setState(4,true);
						}
						else{
							setState(5,true);
						}
					}
					else{
						setState(0,true);
					}
				}
				else{
						setState(0,true);
				}
			}
			else{
				// Download states map to display states: 1 to 1 and 3 to 6 with progress, 2 to 7,
				// 5 to 3 when flagged or else to 2, 4 to 8, 6 to 4, 8 to 10, and 9 to 11; any
				// other value leaves the row untouched.
				if (currentState == 1){
					setStateWithProgress(1, downloadMgr.getProgress(taskId),true);
				}
				else if (currentState == 3){
					setStateWithProgress(6, downloadMgr.getProgress(taskId),true);
				}
				else if (currentState == 2){
					setState(7,true);
				}
				else if (currentState == 5){
					if(downloadMgr.isFlagged(taskId)){
						setState(3,true);
					}
					else{
						setState(2,true);
					}
				}
				else if (currentState == 4){
					setState(8,true);
				}
				else if (currentState == 6){
					setState(4,true);
				}
				else if(currentState == 8){
					setState(10,true);
				}
				//设置为检测更新状态
				else if(currentState == 9){
					setState(11,true);
				}
			}
		}
	}
	/**
	 * The clickable parameter carries the changed flag from setStateWithProgress. Cases guarded by
	 * it restyle only on a state change, while cases 1, 5 and 6 run on every call, which lets 1
	 * and 6 apply each new progress value. popupMenu must already exist when this runs.
	 */
	protected void applyState(int state, boolean clickable,float progress){
		switch(state){
			case 0:
				if (clickable){
					setOpBackgroundRes(R.drawable.ic_down);
					setOpIdle();
					setOpText(getOwner().getString(R.string.download));
					setOpEnabled(true);
					popupMenu.setItemVisibility(2, true);
					popupMenu.setItemVisibility(3, false);
					setOpTextColor(getOwner().resolveColor(R.color.txt_op_download));
					setOpClickable(true);
				}
				break;
			case 1:
					setOpBackgroundRes(R.drawable.ic_pause_arc_bg);
					// The last argument is false during binding or when lastState, from the
					// previous call, is 8.
					setOpProgress(DownloadManager.getInstance(getOwner()).getDeltaProgress(((AppTask) getData()).getId()),progress,!updating && lastState != 8);
					setOpEnabled(false);
					popupMenu.setItemVisibility(2, false);
					popupMenu.setItemVisibility(3, true);
					setOpTextColor(getOwner().resolveColor(R.color.txt_op_downloading));
					setOpClickable(true);
				break;
			case 2:
				if (clickable){
					setOpBackgroundRes(R.drawable.ic_install);
					setOpIdle();
					setOpText(getOwner().getString(R.string.install));
					setOpEnabled(true);
					popupMenu.setItemVisibility(2, false);
					popupMenu.setItemVisibility(3, true);
					setOpTextColor(getOwner().resolveColor(R.color.txt_op_install));
					setOpClickable(true);
				}
				break;
			case 3:
				if (clickable){
					setOpBackgroundRes(R.drawable.ic_install);
					setOpText(getOwner().getString(R.string.installing));
					setOpIdle();
					setOpEnabled(true);
					popupMenu.setItemVisibility(2, false);
					popupMenu.setItemVisibility(3, false);
					setOpTextColor(getOwner().resolveColor(R.color.txt_op_installing));
					setOpClickable(false);
				}
				break;
			case 4:
				if (clickable){
					setOpBackgroundRes(R.drawable.ic_open);
					setOpText(getOwner().getString(R.string.open));
					setOpEnabled(true);
					popupMenu.setItemVisibility(2, false);
					popupMenu.setItemVisibility(3, false);
					setOpTextColor(getOwner().resolveColor(R.color.txt_op_open));
					setOpClickable(true);
				}
				break;
			case 5:
				setOpBackgroundRes(R.drawable.ic_update);
				setOpIdle();
				// The update action gets the task id, or 0 when there is no data.
				setUpdateAction(getData() != null ? ((AppTask) getData()).getId() : 0L);
				setOpEnabled(true);
				popupMenu.setItemVisibility(2, true);
				popupMenu.setItemVisibility(3, false);
				setOpClickable(true);
				break;
			case 6:
				setOpBackgroundRes(R.drawable.ic_start_arc_bg);
				// State 6 shows the stored progress as pending, with a resume label.
				setOpPendingProgress(DownloadManager.getInstance(getOwner()).getDeltaProgress(((AppTask) getData()).getId()),progress);
				setOpText(getOwner().getString(R.string.resume));
				setOpEnabled(true);
				popupMenu.setItemVisibility(2, false);
				popupMenu.setItemVisibility(3, true);
				setOpTextColor(getOwner().resolveColor(R.color.txt_op_resume));
				setOpClickable(true);
				break;
			case 7:
				if (clickable){
					setOpBackgroundRes(R.drawable.ic_pause_arc_bg);
					setOpText(getOwner().getString(R.string.waiting));
					setOpEnabled(true);
					setOpWaiting();
					popupMenu.setItemVisibility(2, false);
					popupMenu.setItemVisibility(3, true);
					setOpTextColor(getOwner().resolveColor(R.color.txt_op_wait));
					setOpClickable(true);
				}
				break;
			case 8:
				if (clickable){
					setOpBackgroundRes(R.drawable.ic_retry);
					setOpIdle();
					setOpText(getOwner().getString(R.string.retry));
					setOpEnabled(true);
					popupMenu.setItemVisibility(2, false);
					popupMenu.setItemVisibility(3, true);
					setOpTextColor(getOwner().resolveColor(R.color.txt_op_retry));
					setOpClickable(true);
				}
				break;
		case 10:
			if (clickable) {
				setOpBackgroundRes(R.drawable.ic_down);
				setOpIdle();
				setOpText(getOwner().getString(R.string.wait_to_check));
				setOpEnabled(true);
				popupMenu.setItemVisibility(2, false);
				popupMenu.setItemVisibility(3, true);
				setOpTextColor(getOwner().resolveColor(R.color.txt_op_resume));
				setOpClickable(true);
			}
			break;
		case 11:
			if (clickable){
				setOpIdle();
				setOpBackgroundRes(R.drawable.ic_check_normal);
				setOpText(getOwner().getString(R.string.checking));
				setOpEnabled(true);
				popupMenu.setItemVisibility(2, false);
				popupMenu.setItemVisibility(3, false);
				setOpTextColor(getOwner().resolveColor(R.color.txt_op_checking));
				setOpClickable(false);
			}
			break;
			// Unknown states reset state to -1 and return before lastState is updated, so the next
			// call counts as changed.
			default:
				this.state = -1;
				Logger.error("Undefined state " + state);
				return;
		}
		lastState = state;
	}
	@Override
	public void onBind(){
			// Disabled rows skip the parent binding and clear the icon; getIconView must then
			// return an AnimatedIconView.
			if (!actionsDisabled){
				super.onBind();
			}
			else{
				((AnimatedIconView)getIconView()).setIconResource(null);
				((AnimatedIconView)getIconView()).setForegroundResource(-1);
			}
	}
	@Override
	public Drawable getDefaultIcon(Object key){
		// The key's hash code, as a string, is the cache key; on a miss, the key itself, which
		// must be a String, is the load source.
		String path = String.valueOf(key.hashCode());
		Drawable cachedImage = ImageLoader.getCached(getOwner(), path, false);
		if (cachedImage == null){
			return ImageLoader.load(getOwner(), path, (String)key, false);
		}
		return cachedImage;
	}
	@Override
	public Object getImageKey(){
		String key = ((AppTask) getData()).getIconKey();
		// An empty icon key becomes null.
		if ("".equals(key)){
			key = null;
		}
		return key;
	}
	@Override
	public void onItemSelected(int index){
		// Without a listener, the selection is dropped.
		if (listener3 != null){
			listener3.onStateChanged(index, this);
		}
	}
}
