/*
 * Callback receiving the selected popup item id together with the download row it came from.
 */
package unnamed;

public interface DownloadStateListener
{
   void onStateChange(final int stateId, final DownloadItemView downloadItemView);
}
