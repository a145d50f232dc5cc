package unnamed;

/**
 * Told by a TabPager which page it shows and when its scroll state changes (idle, dragging or
 * settling).
 */
public interface PageChangeListener {
    void onPageSelected(int page);

    void onPageScrollStateChanged(int state);
}
