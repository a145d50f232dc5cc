package unnamed;

/**
 * A view that reports taps on its items to one OnItemViewClickListener.
 */
public interface ItemClickSource {
    void setItemClickListener(OnItemViewClickListener listener);
}
