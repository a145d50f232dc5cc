/*
 * Something that reports how many entries it counts for. Adapters sum these values into their
 * totals.
 */
package unnamed;

public interface Countable {
    public abstract int count();
}
