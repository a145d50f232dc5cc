/*
 * Process-wide holder of at most one PopupPositioner. Installing a different one calls
 * setActive(false) on the previous one, and clearing deactivates and drops the current one.
 */
package unnamed;

public class ListenerHolder {
    private static ListenerHolder instance = null;
    private PopupPositioner listener = null;
    private boolean active = false;

    private ListenerHolder() {
    }

    public synchronized static ListenerHolder getInstance() {
        if (instance == null) {
            instance = new ListenerHolder();
        }
        return instance;
    }

    /**
     * Setting the controller that is already held changes nothing. This method never activates the
     * new controller itself.
     */
    public synchronized void setListener(PopupPositioner controller) {
        if (listener == null) {
            listener = controller;
        } else if (listener != controller) {
            listener.setActive(false);
            listener = controller;
        }
    }

    public synchronized void clearListener() {
        if (listener != null) {
            // no longer active
            listener.setActive(false);
            listener = null;
        }
    }
}
