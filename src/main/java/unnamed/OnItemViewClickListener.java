package unnamed;

import android.view.View;

/**
 * Told which item of a view without an adapter (such as AdGalleryView) was tapped.
 */
public interface OnItemViewClickListener {
    void onItemClick(int position, View view);
}
