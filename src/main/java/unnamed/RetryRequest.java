/*
 * Holds a download request, its context and a retry budget of 3. execute hands a RetryRunnable to
 * SerialTaskExecutor, and that runnable counts retryCount down and finally unregisters the request
 * from the registry.
 */
package unnamed;

import android.content.Context;

class RetryRequest
{
    final DownloadTaskRegistry registry;

    int retryCount;

    DownloadTask request;
    Context context;

    RetryRequest(DownloadTaskRegistry registry, Context context, DownloadTask request)
    {
        super();
        this.registry = registry;
        this.retryCount = 3;

        this.request = request;
        this.context = context;
    }

    public void execute()
    {
        SerialTaskExecutor.execute(new RetryRunnable(this));
    }
}
