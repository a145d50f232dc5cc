/*
 * Receives the zero-based index of the popup item that was clicked.
 */
package unnamed;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
