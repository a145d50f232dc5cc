/*
 * Runnable that, while the task status is 1 and the activity is not finishing, writes the
 * speed-meter text into the row's right progress label and reposts itself; otherwise it stops the
 * meter.
 */
package unnamed;

class DownloadRefreshTask implements Runnable
{
   final DownloadItemView owner;

   DownloadRefreshTask(final DownloadItemView owner) {
      this.owner = owner;
   }

   @Override
   public void run() {
      if (((DownloadTask) owner.getData()).getStatus() == 1 && owner.getContext() != null && !owner.getContext().isFinishing()) {
         final String txt = ((DownloadTask) owner.getData()).meterSpeedText();
         owner.progressRightText.setText(txt);
         owner.scheduleRefresh();
      }
      else {
         ((DownloadTask) owner.getData()).stopSpeedMeter();
      }
   }
}
