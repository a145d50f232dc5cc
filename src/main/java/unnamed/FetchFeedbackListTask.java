/*
 * Background task posted each time the list view is built; it sends the stored feedback items in a
 * MessageReceiptRequest and ignores the result.
 */
package unnamed;

class FetchFeedbackListTask implements Runnable {

	final FeedbackController owner;

	FetchFeedbackListTask(FeedbackController _owner) {
		owner = _owner;
	}

	@Override
	public void run() {
		new MessageReceiptRequest(owner.activity).setParams(new Object[]{owner.feedbackStore.getItems()}).execute();		
	}
}
