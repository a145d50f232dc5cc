/*
 * Sends several requests in one call and hands each one its own part of the combined response.
 * buildParams packs each sub-request's request JSON into BATCH_REQ in argument order.
 * handleResponse pairs BATCH_RES entry i with args[i] and lets that request parse its own DATA.
 */
package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchRequest extends BaseRequest {
    public BatchRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "PAD_BATCH_CALL";
    }

    @Override
    protected JSONObject buildParams(JSONObject params, Object[] args)
            throws JSONException {
        JSONArray array = new JSONArray();
        for (Object obj: args) {
            BaseRequest req = (BaseRequest)obj;
            array.put(req.buildRequestJson());
        }
        params.put("BATCH_REQ", array);
        return params;
    }

    @Override
    protected int handleResponse(int statusCode, JSONObject data, Object[] args)
            throws JSONException {
        // For any status other than 200, the sub-requests keep their previous statusCode.
        if (statusCode != 200) return statusCode;
        
        JSONArray batchArray = data.getJSONArray("BATCH_RES");
        int size = batchArray.length();
        for (int i = 0; i < size; i++) {
            JSONObject item = batchArray.optJSONObject(i);
            BaseRequest result = (BaseRequest)args[i];
            // A missing entry, or a DATA that fails to parse, marks that sub-request -3 and also
            // makes the whole batch return -3. Later entries are still processed.
            if (item == null) {
                result.statusCode = -3;
                statusCode = -3;
            } else {
                try {
                    result.statusCode = result.parseResponse(200, item.getString("DATA"));
                } catch (JSONException e) {
                    Logger.logException(e);
                    result.statusCode = -3;
                    statusCode = -3;
                }
            }
        }
        return statusCode;
    }
}
