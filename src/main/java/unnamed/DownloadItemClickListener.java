/*
 * Callback a download row invokes, passing itself, when its option view is clicked.
 */
package unnamed;

public interface DownloadItemClickListener
{
   void onItemClick2(final DownloadItemView downloadItemView);
}
