package unnamed;

import android.view.View;

/**
 * A row holder of the adapters: its view, bound to its data when shown and unbound when recycled.
 */
public interface ViewHolder {
    View getView();

    void onBind();

    void onUnbind();
}
