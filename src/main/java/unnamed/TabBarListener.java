package unnamed;

/**
 * Told by a TabBar when a tab is chosen, or chosen again while already selected.
 */
public interface TabBarListener {
    void onTabChanged(int index, boolean isScrolling);

    void onTabReselected(int index);
}
