/*
 * Sends a receipt-market-update request built from the manager's context with the app version and
 * the given value, then executes it.
 */
package unnamed;

import anzhi.pad.app.MarketApplication;

class StatReportTask implements Runnable {
	final DownloadManager manager;
	final int newValue;

	StatReportTask(DownloadManager downloadManager, int newValue) {
		this.manager = downloadManager;
		this.newValue = newValue;
	}

	@Override
	public void run() {
		ReceiptMarketUpdateRequest request = new ReceiptMarketUpdateRequest(this.manager.context);
		request.setParams(Integer.valueOf(MarketApplication.getVersion()), Integer.valueOf(this.newValue));
		request.execute();
	}
}
