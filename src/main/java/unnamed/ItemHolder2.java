package unnamed;

import android.view.View;
import android.widget.TextView;

/**
 * A grid row holder as the list host binds it: its row view, the text views it styles, and the
 * object that owns the row.
 */
public interface ItemHolder2 {
    View getView();

    TextView[] getTextViews();

    Object getOwner2();
}
