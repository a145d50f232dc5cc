/*
 * Lets a list report a refresh request and the selection of an installed app.
 */
package unnamed;

public interface ListCallback {
    void onRefresh();

    void onItemSelected(InstalledApp app);
}
