/*
 * Shows one download task as a list row and keeps it in step with the download manager. updateInfo
 * and refreshState read the task's raw state number from the manager, and applyDownloadState maps
 * it to a DownloadOpState. applyStateAndProgress then records that state and calls
 * applyStateTransition, which runs one-time button, label and menu setup only when the state
 * changed, and refreshes progress and labels on every call. The needsReset flag is shared across
 * these calls and governs whether the bar may animate. Option-view clicks and popup menu
 * selections are passed to the two listeners.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import anzhi.pad.R;

public class DownloadItemView extends AppItemView implements View.OnClickListener, OnItemSelectedListener, DataSetter
{
   /**
    * Display states this row can show. applyDownloadState maps the manager's own numbers onto
    * them, and -1 in state means none has been applied.
    */
   protected interface DownloadOpState
   {
      static final int SUSPEND = 1;
      static final int INSTALL = 2;
      static final int INSTALLING = 3;
      static final int PAUSED = 6;
      static final int WAITING = 7;
      static final int ERROR = 8; //to indicate some error, retry to download
      static final int UPDATE = 9;
      static final int ERROR_VALIDATION = 10;
      static final int ERROR_INSTALL = 12;
   }

   /**
    * True when the next SUSPEND update must set the bar without animation. It is set on creation,
    * by setItem and on entering several other states, and it is cleared by the first SUSPEND
    * update.
    */
   private boolean needsReset;
   /**
    * Last DownloadOpState applied, or -1. applyStateAndProgress compares against it to decide
    * whether one-time setup runs.
    */
   protected int state;
   /**
    * Package-private so DownloadRefreshTask can write the speed text into it directly.
    */
   TextView progressRightText;
   private TextView progressText;
   private TextView topInfoView;

   private TextView bottomInfoView;
   private ProgressBarView progressBar;
   /**
    * Created by createPopup. Index 0 is details and index 1 is delete, the order that every
    * setItemVisibility and setActionEnabled call relies on.
    */
   private PopupIconMenu actionMenu;

   private DownloadStateListener stateListener;
   private DownloadItemClickListener clickListener;

   /**
    * When true, onBind skips the parent's binding and clears the icon instead.
    */
   private boolean menuSuppressed = false;

   @Override
   public void setData(final Object data) {
      setItem((DownloadTask) data);
   }

   public DownloadItemView(final ActivityContext context, final ListHost dataHost, final DownloadTask dummyItem) {
      super(context, dataHost, dummyItem);

      // Must be assigned before init, because the chain init, updateInfo, refreshState,
      // applyStateTransition reads this field in the PAUSED and later branches.
      downloadManager = DownloadManager.getInstance(context);
      init();
   }

   private DownloadManager downloadManager;

   private void init() {
      // -1 matches no DownloadOpState, so the first applied state always counts as a change and
      // runs its setup.
      state = -1;
      needsReset = true;

      updateInfo();
   }

   public int getState() {
      return state;
   }

   /**
    * Rebinds the row to another task and marks the bar for a non-animated reset. It then
    * recomputes the labels and state from the new task.
    */
   public void setItem(final DownloadTask item) {
      super.setData(item);
      needsReset = true;
      resetProgress();
      updateInfo();
   }

   //change state label, icon, progress, title, operate button, ending status when complete downloading
   protected void applyStateWithAnimation(final int newState, final boolean animated) {
      // Progress -1 is passed because only the SUSPEND branch reads the progress argument; the
      // other states either ignore progress or fetch it from the manager.
      applyStateAndProgress(newState, -1, animated);
   }

   protected void applyStateAndProgress(final int newState, final float progress, final boolean animated) {
      // Comparing before overwriting lets applyStateTransition run icon, text and menu setup once
      // per transition. Repeated calls with the same state only refresh progress and labels.
      boolean mustReset = this.state != newState;
      this.state = newState;

      // The animated flag becomes the op view's enabled flag here. Every branch of
      // applyStateTransition except default then sets it again explicitly.
      setOpEnabled(animated);
      applyStateTransition(newState, mustReset, progress, animated);
   }

   public void setTopInfo(final CharSequence txt) {
      if (this.topInfoView != null) {
         lockLayout();
         this.topInfoView.setText(txt);
         unlockLayout();
      }
   }

   public void setTopInfoVisible(final boolean visible) {
      if (this.bottomInfoView != null) {
         lockLayout();
         this.topInfoView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
         unlockLayout();
      }
   }

   public void setBottomInfo(final CharSequence txt) {
      if (this.bottomInfoView != null) {
         lockLayout();
         this.bottomInfoView.setText(txt);
         unlockLayout();
      }
   }

   public void setBottomInfoVisible(final boolean visible) {
      if (this.bottomInfoView != null) {
         lockLayout();
         this.bottomInfoView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
         unlockLayout();
      }
   }

   @Override
   public void setOpText(final CharSequence txt) {
      getOpView().setText(txt);
   }

   public void setProgressRightText(final CharSequence txt) {
      if (this.progressRightText != null) {
         lockLayout();
         this.progressRightText.setText(txt);
         unlockLayout();
      }
   }

   public void setProgressText(final CharSequence txt) {
      if (this.progressText != null) {
         lockLayout();
         this.progressText.setText(txt);
         unlockLayout();
      }
   }

   public void setProgressRightVisible(final boolean visible) {
      if (this.progressRightText != null) {
         this.progressRightText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
      }
   }

   public void setProgressRightColor(final int color) {
      if (this.progressRightText != null) {
         this.progressRightText.setTextColor(color);
      }
   }

   /**
    * Uses INVISIBLE rather than GONE, so hidden parts keep their space in the RelativeLayout.
    */
   public void setProgressVisible(final boolean visible) {
      if (this.progressBar != null) {
         this.progressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
      }
      lockLayout();
      if (this.progressText != null) {
         this.progressText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
      }
      if (this.progressRightText != null) {
         this.progressRightText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
      }
      unlockLayout();
   }

   /**
    * Takes the manager's delta progress. Any value above 0 activates and shows the bar with the
    * small green and blue drawables and the downloading text color. A value of 0 or less only
    * deactivates the bar and does not hide it.
    */
   public void setProgress(final float progress) {
      if (this.progressBar != null) {
         if (progress > 0) {
            lockLayout();
            this.progressBar.setActive(true);
            this.progressBar.setProgress(progress);
            this.progressBar.setVisibility(View.VISIBLE);
            this.progressBar.setProgressRes(R.drawable.bg_progress_green_small);
            this.progressBar.setSecondaryRes(R.drawable.bg_progress_blue);
            this.progressBar.setTextColor(this.getContext().getColorValue(R.color.txt_op_downloading));
            unlockLayout();
         }
         else {
            this.progressBar.setActive(false);
         }
      }
   }

   public void setClickListener(final DownloadItemClickListener clickListener) {
      this.clickListener = clickListener;
   }

   public void setStateListener(final DownloadStateListener stateListener) {
      this.stateListener = stateListener;
   }

   public void setMenuSuppressed(final boolean value) {
      this.menuSuppressed = value;
   }

   @Override
   public View createCustomView() {
      // If inflation returns null, null is returned and every view field stays null, so the
      // setters that check for null do nothing.
      final RelativeLayout content = (RelativeLayout) getOwner().inflateLayout(R.layout.download_item_content);
      if (content != null) {
         this.topInfoView = (TextView) content.findViewById(R.id.txt_top_info);
         if (this.topInfoView != null) {
            this.topInfoView.setEllipsize(TextUtils.TruncateAt.END);
         }
         this.bottomInfoView = (TextView) content.findViewById(R.id.txt_bottom_info);

         this.progressText = (TextView) content.findViewById(R.id.txt_progress);
         this.progressRightText = (TextView) content.findViewById(R.id.txt_progress_right);
         progressText.setText(" ");
         progressRightText.setText(" ");
         // The bar is built in code and added below txt_progress, so that layout view must carry
         // an id for the BELOW rule to anchor to.
         this.progressBar = new ProgressBarView(getOwner());
         this.progressBar.setBackgroundRes(R.drawable.bg_progress_white);
         // Clears paddings before the full-size green drawable is set. setProgress later swaps in
         // the small green drawable once progress is above 0.
         resetProgress();

         this.progressBar.setProgressRes(R.drawable.bg_progress_green);
         this.progressBar.setIndeterminate(false);
         this.progressBar.setItemListener(this);

         final RelativeLayout.LayoutParams progressLayout = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.FILL_PARENT, 
            this.getContext().getDimen(R.dimen.download_list_item_progress_bar_height));

         //set position to be below the progress text
         progressLayout.addRule(RelativeLayout.BELOW, this.progressText.getId());
         progressLayout.topMargin = this.getContext().getDimen(R.dimen.list_item_inner_margin_vertical);

         content.addView(this.progressBar, progressLayout);
      }
      return content;
   }

   @Override
   public PopupIconMenu createPopup() {
      actionMenu = new PopupIconMenu(getOwner());
      // With this row as the selection listener, onItemSelected passes the chosen item id on to
      // the state listener.
      actionMenu.setOnItemSelectedListener(this);
      actionMenu.addItem(R.drawable.ic_detail, R.string.details);
      actionMenu.addItem(R.drawable.ic_delete, R.string.delete);
      return actionMenu;
   }

   /**
    * Enables or disables the action menu item at index, in the order createPopup adds them.
    */
   public void setActionEnabled(final int index, final boolean enabled) {
      // Requires createPopup to have run first, since actionMenu is only assigned there.
      this.actionMenu.getChildAt(index).setEnabled(enabled);
   }

   public void resetProgress() {
      if (this.progressBar != null) {
         this.progressBar.setLeftPadding(0);
         this.progressBar.setRightPadding(0);
         this.progressBar.setProgressRes(R.drawable.bg_progress_green);
      }
   }

   /**
    * Update info TextViews, the action state and the download state
    */
   public void updateInfo() {
      final DownloadTask downloadTask = (DownloadTask) getData();

      // The bottom size label is shown only for finished tasks. Segmented tasks show a delta
      // formatted by InstalledAppCache instead of the plain file size.
      setBottomInfoVisible(downloadTask.isFinished());
      setTopInfo(getContext().getString(R.string.version) + downloadTask.getVersionName());
      setBottomInfo(downloadTask.isSegmented() ? InstalledAppCache.formatDelta(getContext(), downloadTask.getFileSize(), downloadTask.getId()) : SizeFormatter.formatSize(downloadTask.getFileSize()));

      // The first menu item, details, is disabled for finished tasks and for entries with a
      // negative id whose package is this app's own.
      if (downloadTask.isFinished() || (downloadTask.getId() < 0 && downloadTask.getPackage().equals(getContext().getPackageName()))) {
         setActionEnabled(0, false);
      }
      else {
         setActionEnabled(0, true);
      }
      // Ends by pulling the current state from the manager, so the op button matches the new
      // labels.
      refreshState();
   }

   public void refreshState() {
      // Null makes applyDownloadState ask the manager for the state instead of using a supplied
      // one.
      applyDownloadState(null);
   }

   /**
    * Maps a raw manager state to a display state: 1 to SUSPEND with the manager's progress, 2 to
    * WAITING, 3 to PAUSED, 4 to ERROR, 5 to INSTALLING or INSTALL depending on isFlagged, 8 to
    * UPDATE and 9 to ERROR_VALIDATION. Any other number is only logged. A null task, or a null
    * state from the manager, leaves the row untouched.
    */
   public void applyDownloadState(final Integer state) {
      final DownloadTask blankDownloadTask = (DownloadTask) getData();
      if (blankDownloadTask != null) {
         final long id = blankDownloadTask.getId();
         Integer downloadState = state;
         if (downloadState == null) {
            downloadState = DownloadManager.getInstance(getContext()).getStateById(id);
         }

         if (downloadState != null) {
            if (downloadState == 1) {
               // Only this branch supplies real progress, which the SUSPEND case turns into bar
               // value and text; for example, 0.425 becomes bar value 42 because the cast
               // truncates.
               applyStateAndProgress(DownloadOpState.SUSPEND, DownloadManager.getInstance(this.getContext()).getProgress(id), true);
            }
            else if (downloadState == 3) {
               applyStateWithAnimation(DownloadOpState.PAUSED, true);
            }
            else if (downloadState == 2) {
               applyStateWithAnimation(DownloadOpState.WAITING, true);
            }
            else if (downloadState == 5) {
               if (DownloadManager.getInstance(this.getContext()).isFlagged(id)) {
                  applyStateWithAnimation(DownloadOpState.INSTALLING, true);
               }
               else {
                  applyStateWithAnimation(DownloadOpState.INSTALL, true);
               }
            }
            else if (downloadState == 4) {
               applyStateWithAnimation(DownloadOpState.ERROR, true);
            }
            else if (downloadState == 8) {
               applyStateWithAnimation(DownloadOpState.UPDATE, true);
            }
            else if (downloadState == 9) {
               applyStateWithAnimation(DownloadOpState.ERROR_VALIDATION, true);
            }
            else {
               Logger.d("DownloadState " + downloadState + " is not supposed to be displayed.");
            }
         }
      }
   }

   //change state label, icon, progress, title, operate button 
   protected void applyStateTransition(final int newState, final boolean mustReset, final float progress, final boolean animated) {
      final DownloadTask downloadTask = (DownloadTask) this.getData();
      // The title is refreshed on every call, whatever the state.
      setTitle(downloadTask.getAppTitle());
      switch (newState) {
         case DownloadOpState.INSTALL:
            applyInstallState(mustReset, animated, downloadTask);
            break;
         case DownloadOpState.SUSPEND:
            // The bar is first activated with the delta progress and then given the overall value.
            // needsReset suppresses animation for the first update after a reset and is cleared
            // here, so later updates may animate.
            setProgress(DownloadManager.getInstance(getContext()).getDeltaProgress(downloadTask.getId()));
            setProgressValue((int) (progress * 100), !needsReset);
            needsReset = false;
            setProgressText(buildProgressText(downloadTask, progress));
            if (mustReset) {
               setOpBackgroundRes(R.drawable.ic_pause);
               setOpText(getContext().getString(R.string.pause));
               setBottomInfoVisible(false);
               setTopInfoVisible(false);
               setOpIdle();
               // The speed refresh loop starts only on entering SUSPEND, not on each progress
               // update. It ends itself once the task status is no longer 1.
               scheduleRefresh();
               // Menu item 1, delete, is shown in every state except INSTALLING and
               // ERROR_VALIDATION.
               actionMenu.setItemVisibility(1, true);
            }
            setOpEnabled(true);
            setProgressVisible(true);
            setOpSelected(true);
            break;

         case DownloadOpState.INSTALLING:
            if (mustReset) {
               setOpIdle();
               setOpBackgroundRes(R.drawable.ic_install);
               setOpText(getContext().getString(R.string.installing));
               setBottomInfoVisible(true);
               setTopInfoVisible(true);
               // Setting needsReset here makes a later return to SUSPEND set the bar without
               // animation.
               needsReset = true;
               actionMenu.setItemVisibility(1, false);
            }
            setOpEnabled(false);
            setProgressVisible(false);
            setOpSelected(true);
            setOpTextColor(this.getContext().getColorValue(R.color.txt_op_installing));
            setProgressRightColor(this.getContext().getColorValue(R.color.item_content));
            final String size = (SizeFormatter.formatSize(downloadTask.getFileSize()));
            // While installing, the full formatted size appears on both sides of the slash.
            setProgressText(size + "/" + size);
            break;

         case DownloadOpState.PAUSED:
            setOpIdle();
            setProgress(DownloadManager.getInstance(getContext()).getDeltaProgress(downloadTask.getId()));
            // The bar value comes from getProgress scaled to 0 to 100, while setProgress above
            // used the delta progress. The later error, update and validation branches follow the
            // same pattern, always without animation.
            setProgressValue((int) (downloadManager.getProgress(downloadTask.getId()) * 100), false);

            if (mustReset) {
               setOpBackgroundRes(R.drawable.ic_continue);
               setOpText(getContext().getString(R.string.resume));
               setBottomInfoVisible(false);
               setTopInfoVisible(false);
               needsReset = true;
               setProgressRightText(getContext().getString(R.string.download_paused));
               actionMenu.setItemVisibility(1, true);
            }
            setOpEnabled(true);
            setProgressVisible(true);
            setOpSelected(true);
            setProgressRightColor(getContext().getColorValue(R.color.item_content));
            final String _size = (SizeFormatter.formatSize(downloadTask.getFileSize()));
            final float _progress = downloadManager.getProgress(downloadTask.getId());
            // Downloaded bytes are the file size times progress; for example, 2,000,000 bytes at
            // 0.25 gives 500,000. That value is formatted with the flag true, then joined by a
            // slash to the formatted total.
            setProgressText(SizeFormatter.formatSize((int) (downloadTask.getFileSize() * _progress), true) + "/" + _size);
            break;

         case DownloadOpState.WAITING:
            if (mustReset) {
               setOpBackgroundRes(R.drawable.ic_pause_arc_bg);
               setOpText(getContext().getString(R.string.waiting));
               setOpWaiting();
               setBottomInfoVisible(false);
               setTopInfoVisible(false);
               needsReset = true;
               actionMenu.setItemVisibility(1, true);
            }
            setOpEnabled(true);
            setProgressVisible(true);
            setOpSelected(true);
            // Unlike PAUSED, which sets its right label only on transition, WAITING rewrites it on
            // every call.
            setProgressRightText(getContext().getString(R.string.waiting));
            setProgress(DownloadManager.getInstance(getContext()).getDeltaProgress(downloadTask.getId()));
            setProgressValue((int) (downloadManager.getProgress(downloadTask.getId()) * 100), false);
            final String size1 = (SizeFormatter.formatSize(downloadTask.getFileSize()));
            final float progress1 = downloadManager.getProgress(downloadTask.getId());
            setProgressText(SizeFormatter.formatSize((int) (downloadTask.getFileSize() * progress1), true) + "/" + size1);
            break;

         case DownloadOpState.ERROR:
            setOpIdle();
            setProgress(DownloadManager.getInstance(getContext()).getDeltaProgress(downloadTask.getId()));
            setProgressValue((int) (downloadManager.getProgress(downloadTask.getId()) * 100), false);
            if (mustReset) {
               setOpBackgroundRes(R.drawable.ic_retry);
               setOpText(getContext().getString(R.string.retry));
               setBottomInfoVisible(false);
               setTopInfoVisible(false);
               needsReset = true;

               actionMenu.setItemVisibility(1, true);
            }
            setOpEnabled(true);
            setProgressVisible(true);
            setOpSelected(true);
            setOpTextColor(this.getContext().getColorValue(R.color.txt_op_retry));

            // The failure label and its color are reapplied on every ERROR call, not only on
            // transition.
            setProgressRightText(getContext().getString(R.string.download_failed));
            setProgressRightColor(this.getContext().getColorValue(R.color.manage_download_fail));
            final String _size2 = (SizeFormatter.formatSize(downloadTask.getFileSize()));
            final float _progress2 = downloadManager.getProgress(downloadTask.getId());
            setProgressText(SizeFormatter.formatSize((int) (downloadTask.getFileSize() * _progress2), true) + "/" + _size2);
            break;

         case DownloadOpState.UPDATE:
            setOpIdle();
            setProgress(DownloadManager.getInstance(getContext()).getDeltaProgress(downloadTask.getId()));
            setProgressValue((int) (downloadManager.getProgress(downloadTask.getId()) * 100), false);
            if (mustReset) {
               setOpBackgroundRes(R.drawable.ic_continue);
               setOpText(getContext().getString(R.string.wait_to_check));
               setBottomInfoVisible(false);
               setTopInfoVisible(false);
               actionMenu.setItemVisibility(1, true);
            }
            setOpEnabled(true);
            setProgressVisible(true);
            setOpSelected(true);
            setOpTextColor(this.getContext().getColorValue(R.color.txt_op_resume));
            setProgressRightColor(getContext().getColorValue(R.color.item_content));
            final String _size3 = (SizeFormatter.formatSize(downloadTask.getFileSize()));
            final float _progress3 = downloadManager.getProgress(downloadTask.getId());
            setProgressText(SizeFormatter.formatSize((int) (downloadTask.getFileSize() * _progress3), true) + "/" + _size3);
            break;

         case DownloadOpState.ERROR_VALIDATION:
            setProgress(DownloadManager.getInstance(getContext()).getDeltaProgress(downloadTask.getId()));
            setProgressValue((int) (downloadManager.getProgress(downloadTask.getId()) * 100), false);
            // The op view is disabled and menu item 1 hidden, so neither the op button nor the
            // delete item is offered while checking.
            if (mustReset) {
               setOpIdle();
               setOpBackgroundRes(R.drawable.ic_check_normal);
               setProgressRightText(getContext().getString(R.string.checking));
               setBottomInfoVisible(false);
               setTopInfoVisible(false);
               actionMenu.setItemVisibility(1, false);
            }
            setOpEnabled(false);
            setProgressVisible(true);
            setOpSelected(true);
            setOpTextColor(this.getContext().getColorValue(R.color.txt_op_checking));
            setProgressRightColor(getContext().getColorValue(R.color.item_content));
            final String _size4 = (SizeFormatter.formatSize(downloadTask.getFileSize()));
            final float _progress4 = downloadManager.getProgress(downloadTask.getId());
            setProgressText(SizeFormatter.formatSize((int) (downloadTask.getFileSize() * _progress4), true) + "/" + _size4);
            break;

         // There is no mustReset check, so every call reapplies the full setup. applyDownloadState
         // maps no manager state to ERROR_INSTALL, so this branch is reached only when a caller
         // passes it directly. The size text goes to the bottom label because the progress area is
         // hidden.
         case DownloadOpState.ERROR_INSTALL:
            setOpIdle();
            setOpBackgroundRes(R.drawable.ic_install);
            setOpText(getContext().getString(R.string.retry));

            actionMenu.setItemVisibility(1, true);

            setOpEnabled(true);
            setBottomInfoVisible(true);
            setTopInfoVisible(true);

            setProgressVisible(false);

            setOpTextColor(this.getContext().getColorValue(R.color.txt_op_retry));
            setProgress(DownloadManager.getInstance(getContext()).getDeltaProgress(downloadTask.getId()));
            setProgressValue((int) (downloadManager.getProgress(downloadTask.getId()) * 100), false);

            final String _size5 = (SizeFormatter.formatSize(downloadTask.getFileSize()));
            final float _progress5 = downloadManager.getProgress(downloadTask.getId());
            setBottomInfo(SizeFormatter.formatSize((int) (downloadTask.getFileSize() * _progress5), true) + "/" + _size5);
            break;

         default:
            // Resetting to -1 makes the next valid state count as a transition, so its setup runs.
            state = -1;
            Logger.e("Undefined state " + newState);
            break;
      }
   }

   /**
    * INSTALL handling, protected so a subclass can replace it. Besides the button setup, it
    * refreshes the version and size labels the same way updateInfo does.
    */
   protected void applyInstallState(final boolean mustReset, final boolean animated, final DownloadTask item) {
      if (mustReset) {
         setOpIdle();
         setOpBackgroundRes(R.drawable.ic_install);
         setOpText(getContext().getString(R.string.install));
         setBottomInfoVisible(true);
         setTopInfoVisible(true);
         needsReset = true;

         actionMenu.setItemVisibility(1, true);
      }
      setOpEnabled(true);
      setProgressVisible(false);
      setOpSelected(true);
      setOpTextColor(this.getContext().getColorValue(R.color.txt_op_install));
      setTopInfo(getContext().getString(R.string.version) + item.getVersionName());
      setBottomInfo(item.isSegmented() ? InstalledAppCache.formatDelta(getContext(), item.getFileSize(), item.getId()) : SizeFormatter.formatSize(item.getFileSize()));
   }

   @Override
   public void onBind() {
      if (!this.menuSuppressed) {
         super.onBind();
      }
      else {
         ((AnimatedIconView) getIconView()).setIconResource((Integer) null);
         ((AnimatedIconView) getIconView()).setForegroundResource(-1);
      }
   }

   @Override
   public Object getImageKey() {
      String path = ((DownloadTask) getData()).getFilePath();
      // An empty path becomes null, so callers get no image key rather than an empty one.
      if ("".equals(path)) {
         path = null;
      }
      return path;
   }

   @Override
   public Object getSecondaryKey() {
      return null;
   }

   @Override
   public Drawable getDefaultIcon(final Object key) {
      // First looks up by the key's hash code as a string. If that yields null, it calls again and
      // also passes the key itself as a String, so the key must be a non-null String.
      Drawable drawable = ImageLoader.loadDrawable(getContext(), String.valueOf(key.hashCode()), false);
      if (drawable == null) {
         drawable = ImageLoader.loadDrawable(getContext(), String.valueOf(key.hashCode()), (String) key, false);
      }
      return drawable;
   }

   @Override
   public void onClick(final View view) {
      // Only clicks on the option view are forwarded; any other click is ignored, and so is any
      // click while no listener is set.
      if (view == this.getOptionView() && this.clickListener != null) {
         this.clickListener.onItemClick2(this);
      }
   }

   @Override
   public void onItemSelected(final int itemId) {
      if (this.stateListener != null) {
         // The popup item id is passed through unchanged, together with this row.
         this.stateListener.onStateChange(itemId, this);
      }
   }

   @Override
   public void setOpPendingProgress(final float progress, final float total) {
      // Uses the same raw manager numbers as applyDownloadState: 9 and 2 put a percentage on the
      // op view, 1 also rebuilds the progress text, and 8 and 3 only change the right label. A
      // null state changes nothing.
      final Integer downloadState = DownloadManager.getInstance(this.getContext()).getStateById(((DownloadTask) (this.getData())).getId());
      if (downloadState != null) {
         if (9 == downloadState) {
            this.setProgressRightText(getContext().getString(R.string.manage_txt_validating));
            // The int cast truncates, so progress 0.999 shows as 99%.
            this.setOpText((int) (progress * 100) + "%");
         }
         else if (8 == downloadState) {
            this.setProgressRightText(getContext().getString(R.string.manage_txt_space_not_enough));
         }
         else if (1 == downloadState) {
            this.setOpText((int) (progress * 100) + "%");
            this.setProgressText(buildProgressText((DownloadTask) (this.getData()), progress));
         }
         else if (3 == downloadState) {
            this.setProgressRightText(getContext().getString(R.string.manage_txt_paused));
         }
         else if (2 == downloadState) {
            this.setOpText((int) (progress * 100) + "%");
         }
      }
   }

   public CharSequence buildProgressText(final DownloadTask downloadTask, final float progress) {
      // Status 1 always gives downloaded over total, and 9, 8 or 5 give the total alone. Any other
      // status gives downloaded over total unless nothing is downloaded yet. For example,
      // 1,000,000 bytes at 0.3 with status 1 yields the formatted 300,000 and 1,000,000 joined by
      // a slash.
      final long downloadedSize = (int) (downloadTask.getFileSize() * progress);
      final String totalSize = SizeFormatter.formatSize(downloadTask.getFileSize());
      final String size = SizeFormatter.formatSize(downloadedSize, true);
      return (1 == downloadTask.getStatus()) ? (size + "/" + totalSize) : ((9 == downloadTask.getStatus()
         || 8 == downloadTask.getStatus() || 5 == downloadTask.getStatus()) ? totalSize : ((downloadedSize != 0) ? (size + "/" + totalSize)
         : totalSize));
   }

   public void setProgressValue(final int value, final boolean animate) {
      lockLayout();
      if (this.progressBar != null) {
         // Animation is kept only when the value has reached the bar's maximum; below it, the
         // value is set directly. With a maximum of 100, the call (42, true) does not animate but
         // (100, true) does.
         final boolean val = (value < this.progressBar.getMaxValue()) ? false : animate;
         this.progressBar.setValueAnimated(value, val);
      }
      unlockLayout();
   }

   final void scheduleRefresh() {
      // Posts a DownloadRefreshTask after 1000 ms. The task reposts itself through this method,
      // giving a speed update about once per second.
      this.getContext().postDelayed(new DownloadRefreshTask(this), 1000L);
   }
}
