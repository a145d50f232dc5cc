/*
 * Sends an exception text and a ROM version, taken from args[0] and args[1], under PAD_EXCEPTIONS;
 * the response yields only its status code.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class ExceptionReportRequest  extends BaseRequest {

	public ExceptionReportRequest(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return "PAD_EXCEPTIONS";
	}

	@Override
	protected JSONObject buildParams(JSONObject params, Object[] args)
			throws JSONException {
		// Both arguments must be Strings or null; anything else fails the cast.
		String exception=(String)args[0];
		String romVersion=(String)args[1];
		params.put("EXCEPTION", exception);
		params.put("ROMVERSION", romVersion);
		return params;
	}

	@Override
	protected int handleResponse(int statusCode, JSONObject data, Object[] args) {
		return statusCode;
	}

}
