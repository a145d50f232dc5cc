/*
 * Carries a list to the context's thread so that PagedListAdapter.setItems can apply it there
 * through applyItems.
 */
package unnamed;

import java.util.List;

class SetItemsRunnable implements Runnable {

    SetItemsRunnable(PagedListAdapter adapter, List items) {
        this.adapter = adapter;
        this.items = items;
    }

    @Override
    public void run() {
        adapter.applyItems(items);
    }

    private final PagedListAdapter adapter;
    private final List items;
}
