/*
 * Callback that stops MarketService for startId on completion; stopSelf(int) does nothing if a
 * later start has arrived.
 */
package unnamed;

import anzhi.pad.app.MarketService;

public class ServiceStopper implements Callback
{
	final MarketService service;
	final int startId;
	
	public ServiceStopper(MarketService svc, int id)
	{
		service = svc;
		startId = id;
	}
	
	@Override
	public void onComplete()
	{
		service.stopSelf(startId);
	}
}
