/*
 * Submits the system and non-system channel IDs under PAD_SUBMIT_CHANNEL. After a 200 reply, it
 * records them in ConfigManager and marks the submission as done.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitChannelRequest extends BaseRequest {
	private String sysChannelId;
	private String nonSysChannelId;
	public static AtomicBoolean submitting = new AtomicBoolean(false);
	
	public SubmitChannelRequest(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public String getKey() {
		return "PAD_SUBMIT_CHANNEL";
	}

	@Override
	protected JSONObject buildParams(JSONObject params, Object[] args)
			throws JSONException {
		// The IDs are kept in fields so that handleResponse can persist them. This only works if the
		// same instance builds the request and handles its result.
		sysChannelId = (String) args[0];
		nonSysChannelId = (String)args[1];
		params.put("SYS_CHANNEL_ID", sysChannelId);
		params.put("NONSYS_CHANNEL_ID", nonSysChannelId);
		return params;
	}
	
	@Override
	protected int handleResponse(int statusCode, JSONObject data, Object[] args)
	{
		if(statusCode == 200)
		{
			submitChannels();
		}
		return statusCode;
	}
	
	private void submitChannels()
	{
		// Nothing is stored unless buildParams ran on this instance with both IDs non-null; if
		// either is null, a 200 reply leaves the submitted flag unchanged.
		if(sysChannelId != null && nonSysChannelId != null)
		{
			ConfigManager.getInstance(context).setSubmitted(true);
			ConfigManager.getInstance(context).setSysChannelId(sysChannelId);
			ConfigManager.getInstance(context).setNonSysChannelId(nonSysChannelId);
		}
	}
}
