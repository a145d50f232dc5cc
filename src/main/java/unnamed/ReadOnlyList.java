package unnamed;

import java.util.AbstractList;
import java.util.List;

/**
 * A view of a list that callers can read but not change.
 */
public class ReadOnlyList<E> extends AbstractList<E> {
    private final List<E> list;

    public ReadOnlyList(List<E> list) {
        this.list = list;
    }

    @Override
    public E get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }
}
