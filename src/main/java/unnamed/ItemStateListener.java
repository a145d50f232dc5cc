/*
 * Callback through which UpdateItemView reports a selected popup index and itself.
 */
package unnamed;

public abstract interface ItemStateListener
{
  public abstract void onStateChanged(int index, UpdateItemView item);
}
