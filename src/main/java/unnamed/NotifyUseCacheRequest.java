/*
 * Sends a JSONObject that the caller passes first, placed under REQUEST and with the passport
 * token. The reply status is returned without reading the body.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyUseCacheRequest extends BaseRequest{


	public NotifyUseCacheRequest(Context context,String passportToken) {
		super(context,passportToken);
	}

	@Override
	public String getKey() {
		return "PAD_NOTIFY_USE_CACHE";
	}

	@Override
	protected JSONObject buildParams(JSONObject json, Object[] params) throws JSONException {
		// A first argument that is not a JSONObject fails the cast here.
		JSONObject object = (JSONObject) params[0];
		json.put("REQUEST",object);
		return json;
	}
		
	@Override
	protected int handleResponse(int statusCode, JSONObject json, Object[] args) {
		return statusCode;
	}
}
