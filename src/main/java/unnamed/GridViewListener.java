package unnamed;

/**
 * Told when a grid item's popup menu opens and when it closes.
 */
public interface GridViewListener {
    void onItemSelectionStart(PopupListLayout event);

    void onItemSelectionEnd(PopupListLayout event, boolean isRequest);
}
