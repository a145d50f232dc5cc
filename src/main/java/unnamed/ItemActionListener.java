/*
 * Receives a popup action id together with the installed-app card it came from.
 */
package unnamed;

public interface ItemActionListener {
    public void onAction(int action, InstalledAppItem item);
}
