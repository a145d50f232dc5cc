package unnamed;

/**
 * Told when the delete button of a feedback message row is tapped.
 */
public interface MessageDeleteListener {
    void onDeleteClick(MessageItemView view);
}
