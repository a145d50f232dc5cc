package unnamed;

/**
 * Marks a list listener of a pinned-header grid that wants positions inside the headers too:
 * it is given unmapped, negative positions instead of having them dropped or clamped.
 */
public interface HeaderAwareListener {
}
