/*
 * Retries a download until it returns 200 or the retry budget in RetryRequest runs out, then
 * unregisters it.
 */
package unnamed;

class RetryRunnable implements Runnable
{
    final RetryRequest task;

    RetryRunnable(RetryRequest task)
    {
        super();
        this.task = task;
    }

    @Override
    public void run()
    {
        // With retryCount 3, fetchUrl runs at most three times; after the third failure the count
        // reaches 0 and the loop ends.
        while ((task.retryCount > 0) && (DownloadManager.getInstance(task.context).fetchUrl(task.request) != 200))
        {
            task.retryCount--;
        }

        // Runs both on success and after giving up.
        task.registry.unregister(task.request.getId());
    }
}
