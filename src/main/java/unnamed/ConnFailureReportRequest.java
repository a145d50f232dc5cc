/*
 * Reports connection failures under PAD_CONN_FAILURE_REPORT. args[0] must be a list of
 * FailureRecord, and each record becomes a six-element positional array in DATA; the reply yields
 * only its status.
 */
package unnamed;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnFailureReportRequest extends BaseRequest {
	public ConnFailureReportRequest(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return "PAD_CONN_FAILURE_REPORT";
	}

	@Override
	protected JSONObject buildParams(JSONObject params, Object[] args)
			throws JSONException {
		List<FailureRecord> records = (List<FailureRecord>) args[0];
		JSONArray array = new JSONArray();
		for (FailureRecord record : records) {
			// Fields go in at fixed indexes 0 to 5, so this order defines the row format.
			JSONArray item = new JSONArray();
			item.put(0, record.getHost());
			item.put(1, record.getPort());
			item.put(2, record.getNetworkType());
			item.put(3, record.getErrorCode());
			item.put(4, record.getDuration());
			item.put(5, record.getTimestamp());
			array.put(item);
		}
		params.put("DATA", array);
		return params;
	}

	@Override
	protected int handleResponse(int statusCode, JSONObject data, Object[] args) {
		return statusCode;
	}
}
