/*
 * Callback pair that builds a context menu for a view and then handles the menu item the user
 * picks.
 */
package unnamed;

import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

public interface ContextMenuListener {
    void onCreateContextMenu(ContextMenu contextmenu, View view, android.view.ContextMenu.ContextMenuInfo contextmenuinfo);
    boolean onContextItemSelected(MenuItem menuitem);
}
