/*
 * Fetches splash screen images. No parameters are sent, and on a 200 reply each entry in DATA
 * becomes a StatsRecord appended to the caller's list in args[0].
 */
package unnamed;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//获取开机画面
public class SplashLogoRequest extends BaseRequest {
	public SplashLogoRequest(Context context) {
		super(context);
	}
	
	@Override
	protected JSONObject buildParams(JSONObject jo, Object[] args) {
		return jo;
	}

	@Override
	protected int handleResponse(int statusCode, JSONObject json, Object[] args)
			throws JSONException {
		if (200 == statusCode) {
            // DATA holds a JSON array as text, so it is parsed a second time. An empty or missing
            // value leaves the list unchanged.
            String value = json.optString("DATA");
            if (!StringUtils.isEmpty(value)) {
                @SuppressWarnings("unchecked")
				List<StatsRecord> splashLogoList = (List<StatsRecord>) args[0];
                JSONArray dataJson = new JSONArray(value);
                for (int i = 0; i < dataJson.length(); i++) {
                    JSONArray innerJSon = dataJson.optJSONArray(i);
                    StatsRecord obj = new StatsRecord();
                    // The name is the hash code of the first element as decimal text, so "x"
                    // becomes "120".
                    obj.setName(innerJSon.optString(0).hashCode() + "");
                    // getString throws JSONException when an entry has fewer than five elements.
                    obj.setPath(innerJSon.getString(1));
                    // Times arrive as strings. A non-numeric value throws NumberFormatException.
                    // Fields as SplashLogoDao stores them: begin_time, end_time, upload_time.
                    obj.setLastModified(Long.parseLong(innerJSon.getString(2)));
                    obj.setCreatedTime(Long.parseLong(innerJSon.getString(3)));
                    obj.setSize(Long.parseLong(innerJSon.getString(4)));
                    splashLogoList.add(obj);
                }
            }
		}
		
		return statusCode;
	}

	@Override
	public String getKey() {
		return "PAD_SPLASH_LOGO";
	}
}
