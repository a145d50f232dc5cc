/*
 * Redraws one update row when run; AppUpdateAdapter posts it through runOnUiThread.
 */
package unnamed;

class RefreshItemRunnable implements Runnable {

	final AppUpdateAdapter owner;

	final UpdateItemView item;

	RefreshItemRunnable(AppUpdateAdapter owner, UpdateItemView item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public void run() {
		item.refresh();
	}

}
