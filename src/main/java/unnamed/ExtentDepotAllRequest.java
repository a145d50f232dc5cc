/*
 * Uses the key PAD_EXTENT_DEPOT_ALL but builds parameters and parses the reply exactly as
 * AppListRequest does, since both overrides only delegate to super.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtentDepotAllRequest extends AppListRequest {
	public ExtentDepotAllRequest(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return "PAD_EXTENT_DEPOT_ALL";
	}

	@Override
	protected JSONObject buildParams(JSONObject params, Object[] args) throws JSONException {
		return super.buildParams(params, args);
	}

	@Override
	protected int handleResponse(int statusCode, JSONObject data, Object[] args) throws JSONException {
		return super.handleResponse(statusCode, data, args);
	}

}
