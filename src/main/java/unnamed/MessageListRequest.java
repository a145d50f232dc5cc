/*
 * Fetches the message list under PAD_MESSAGE_LIST, sending the IMSI, MAC, user and IMEI stored in
 * ConfigManager. One AppEntry per DATA row is appended to the list in args[0]. Caching is turned
 * off for this request.
 */
package unnamed;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListRequest extends BaseRequest {
	private ConfigManager settings;

	public MessageListRequest(Context context) {
		super(context);
		settings = ConfigManager.getInstance(context);
	}

	@Override
	public String getKey() {
		return "PAD_MESSAGE_LIST";
	}

	@Override
	protected JSONObject buildParams(JSONObject params, Object[] args)
			throws JSONException {

		String imsi = settings.getImsi();
		String mac = settings.getMacAddress();
		String user = settings.getUser();
		String imei = settings.getImei();

		params.put("IMSI", imsi);
		params.put("MAC", mac);
		params.put("USER", user);
		params.put("IMEI", imei);
		return params;
	}

	@Override
	protected int handleResponse(int statusCode, JSONObject data, Object[] args)
			throws JSONException {

		// Only a null data is skipped; the status code is not checked, and entries are added to
		// whatever the list already holds.
		if (data != null) {
			List<AppEntry> entries = (List<AppEntry>) args[0];
			JSONArray array = data.getJSONArray("DATA");

			AppEntry info = null;

			final int size = array.length();
			for (int i = 0; i < size; i++) {
				// Rows are positional: package name, title, version code, size, icon URL and
				// position at indexes 0 to 5.
				JSONArray item = array.getJSONArray(i);

				info = new AppEntry();

				info.setPackageName(item.optString(0));
				info.setTitle(item.optString(1));
				info.setVersionCode(item.optInt(2));
				info.setSize(item.optInt(3));
				info.setIconUrl(item.optString(4));
				info.setPosition(item.optInt(5));
				entries.add(info);
			}
		}

		return statusCode;
	}

	@Override
	protected boolean isCacheEnabled() {
		return false;
	}
}
