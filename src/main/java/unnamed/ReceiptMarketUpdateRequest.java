/*
 * Confirms a market self-update by sending the old and new version codes from the first two
 * arguments as given. The reply status is returned without reading the body.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptMarketUpdateRequest extends BaseRequest{

	public ReceiptMarketUpdateRequest(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return "PAD_RECEIPT_MARKET_UPDATE";
	}

	@Override
	protected JSONObject buildParams(JSONObject json, Object[] objects)
			throws JSONException {
		
		json.put("OLD_VERSION_CODE", objects[0]);
		json.put("NEW_VERSION_CODE", objects[1]);
		return json;
	}

	@Override
	protected int handleResponse(int statusCode, JSONObject data,
			Object[] objects) {
		return statusCode;
	}
	
}
