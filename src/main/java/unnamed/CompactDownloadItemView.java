/*
 * A download list row that keeps the parent's state handling unchanged and, right after the parent
 * constructor finishes, hides the rating, the official badge and the HD badge.
 */
package unnamed;

import android.view.View;

public class CompactDownloadItemView extends AppDownloadItem
{
   public CompactDownloadItemView(final ActivityContext context, final ListHost dataHost, final AppInfo app) {
      super(context, dataHost, app);
      initialize();
   }

   private void initialize() {
      this.setRatingVisible(false);
      this.setOfficialIconVisibility(View.GONE);
      this.setHdIconVisibility(View.GONE);
   }

   @Override
   protected void configureState(final int stateName, final boolean firstTime, final float progress) {
      super.configureState(stateName, firstTime, progress);
   }
}
