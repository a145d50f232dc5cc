/*
 * Reports a failed directory creation by sending the caller's text from the first argument as
 * INFO, together with the device ID. The reply status is returned unchanged.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class MkdirFailureReportRequest extends BaseRequest{
	
	public MkdirFailureReportRequest(Context context){
		super(context);
	}
	
	@Override
	public String getKey() {
		return "PAD_MKDIR_FAILURE_REPORT";
	}

	@Override
	protected JSONObject buildParams(JSONObject json, Object[] params)
			throws JSONException {
		
		// params[0] must be a String or null; anything else fails the cast.
		String info = (String)params[0];
		
		ConfigManager deviceInfo = ConfigManager.getInstance(this.context);
		json.put("DEVICEID", deviceInfo.getDeviceId());
			
		json.put("INFO", info);
		
		return json;
	}

	@Override
	protected int handleResponse(int statusCode, JSONObject json, Object[] objects) {
		return statusCode;
	}


	
}
