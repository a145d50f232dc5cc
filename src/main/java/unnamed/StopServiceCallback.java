/*
 * On completion, calls stopSelf on the service with the start id captured at construction.
 */
package unnamed;

import anzhi.pad.app.DaemonService;

public class StopServiceCallback implements Callback
{
    final DaemonService service;
    final int startId;

    public StopServiceCallback(DaemonService service, int startId)
    {
        this.service = service;
        this.startId = startId;
    }

    public void onComplete()
    {
        this.service.stopSelf(this.startId);
    }
}
