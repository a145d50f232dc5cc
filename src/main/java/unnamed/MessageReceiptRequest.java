/*
 * Acknowledges messages under PAD_MESSAGE_RECEIPT. Each AppEntry in args[0] is sent in MESSAGEIDS
 * as a pair of its package name and version code, and the reply yields only its status.
 */
package unnamed;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiptRequest extends BaseRequest {

	public MessageReceiptRequest(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return "PAD_MESSAGE_RECEIPT";
	}

	@Override
	protected JSONObject buildParams(JSONObject params, Object[] args)
			throws JSONException {

		List<AppEntry> entries = (List<AppEntry>) args[0];
		JSONArray jsonArray = new JSONArray();
		for (AppEntry entry : entries) {
			// Package name comes first and version code second in each pair.
			JSONArray array = new JSONArray();
			array.put(entry.getPackageName());
			array.put(entry.getVersionCode());
			jsonArray.put(array);
		}

		params.put("MESSAGEIDS", jsonArray);
		return params;
	}

	@Override
	protected int handleResponse(int statusCode, JSONObject data, Object[] args)
			 {

		
		return statusCode;
	}

}
