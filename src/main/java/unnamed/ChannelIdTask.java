/*
 * As a Runnable, submits two channel values taken from the application to the server. Any count
 * other than exactly two, or a null array, is only logged.
 */
package unnamed;

import android.content.Context;

import anzhi.pad.app.MarketApplication;
import anzhi.pad.app.MarketService;

public class ChannelIdTask implements Runnable {
	final MarketService service;
	final Context context;

	public ChannelIdTask(MarketService service, Context context) {
		super();
		this.service = service;
		this.context = context;
	}

	@Override
	public void run() {
		MarketApplication application = MarketApplication.getInstance();
		
		String[] __channelInfos = application.getPreloadedApps();
		
		if(__channelInfos == null || __channelInfos.length != 2) {
			Logger.d("Get Channel ID has exception!");
		} else {
			SubmitChannelRequest submitChannelRequest = new SubmitChannelRequest(
					context);
			int code = submitChannelRequest
					.setParams(new Object[] { __channelInfos[0],
							__channelInfos[1]
					}).execute();

			// A non-zero result resets the shared submitting flag so that a later submission can
			// start.
			if (code != 0) {
				SubmitChannelRequest.submitting.set(false);
			}
		}
	}
}
