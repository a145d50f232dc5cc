package unnamed;

/**
 * Told when the option button of a grid item is tapped.
 */
public interface GridItemClickListener {
    void onAppActionClick(AppItemView item);
}
