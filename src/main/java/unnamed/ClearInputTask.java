/*
 * Empties the reply input; SubmitReplyTask posts it to the activity once a reply has been sent.
 */
package unnamed;

class ClearInputTask implements Runnable {

	final SubmitReplyTask task;

	ClearInputTask(SubmitReplyTask _task) {
		task = _task;
	}



	@Override
	public void run() {
		task.owner.replyInput.setText(null);
	}

}
