package unnamed;

/**
 * A grid row that builds the popup menu of actions on its item.
 */
public interface DataSetter {
    PopupIconMenu createPopup();
}
