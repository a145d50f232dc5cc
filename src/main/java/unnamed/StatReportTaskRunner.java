/*
 * Sends a receipt-market-update request built from the manager's context with the app version and
 * the given status, then executes it.
 */
package unnamed;

import anzhi.pad.app.MarketApplication;

class StatReportTaskRunner implements Runnable {
	final DownloadManager manager;
	final int status;

	StatReportTaskRunner(DownloadManager downloadManager, int status) {
		this.manager = downloadManager;
		this.status = status;
	}

	@Override
	public void run() {
		ReceiptMarketUpdateRequest request = new ReceiptMarketUpdateRequest(this.manager.context);
		request.setParams(Integer.valueOf(MarketApplication.getVersion()), Integer.valueOf(this.status));
		request.execute();
	}
}
