/*
 * Fetches one message by MESSAGEID under PAD_MESSAGE_DETAIL and appends its content to the list in
 * args[0]. The first entry holds the main content and date, followed by one entry per row of DATA.
 */
package unnamed;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageDetailRequest extends BaseRequest {
	

    public MessageDetailRequest(Context context) {
        super(context);

    }

	@Override
	public String getKey() {
		return "PAD_MESSAGE_DETAIL";
	}

	@Override
	protected JSONObject buildParams(JSONObject params, Object[] args)
			throws JSONException {

		params.put("MESSAGEID", (String)args[0]);

		return params;
	}

	@Override
	protected int handleResponse(int statusCode, JSONObject data, Object[] args)
			throws JSONException {
        // The status code is not checked. The main entry is added before DATA is read, so if
        // getJSONArray throws on a reply without DATA, that entry stays in the list.
        List<ItemDetail> details = (List<ItemDetail>) args[0];
        ItemDetail mainDetail=new ItemDetail();
        mainDetail.setName(data.optString("MAIN_CONTENT"));
        mainDetail.setLabel(data.optString("MAIN_DATE"));
        mainDetail.setCount(0);
        details.add(mainDetail);
		JSONArray array = data.getJSONArray("DATA");
		
		final int dataSize = array.length();
		
		for (int i = 0; i < dataSize; i++) {
            JSONArray row = array.getJSONArray(i);
			ItemDetail info = new ItemDetail();
			info.setName(row.optString(0));
			info.setDescription(row.optString(1));
			info.setLabel(row.optString(2));
			info.setCount(row.optInt(3));
			details.add(info);
		}
		
		return statusCode;
	}
	
}
