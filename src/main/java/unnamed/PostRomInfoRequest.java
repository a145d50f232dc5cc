/*
 * Sends the device's ROM details. Six system properties are read into a DATA object, each keyed by
 * its own property name, alongside the device ID. Arguments are ignored and the reply status is
 * returned unchanged.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class PostRomInfoRequest extends BaseRequest{

	public PostRomInfoRequest(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return "PAD_POST_ROM_INFO";
	}
	
	@Override
	protected JSONObject buildParams(JSONObject json, Object[] datas)
			throws JSONException {
		
		JSONObject customJSON = new JSONObject();
		
		customJSON.put("ro.build.display.id",
				HardwareInfo.getSystemProperty("ro.build.display.id"));
		customJSON.put("ro.build.id",
				HardwareInfo.getSystemProperty("ro.build.id"));
		customJSON.put("ro.product.board",
				HardwareInfo.getSystemProperty("ro.product.board"));
		customJSON.put("ro.build.description",
				HardwareInfo.getSystemProperty("ro.build.description"));
		customJSON.put("ro.product.version",
				HardwareInfo.getSystemProperty("ro.product.version"));
		customJSON.put("ro.modversion",
				HardwareInfo.getSystemProperty("ro.modversion"));
		
		json.put("DATA", customJSON);
		
		// DEVICEID sits at the top level, beside DATA rather than inside it.
		json.put("DEVICEID",
				ConfigManager.getInstance(this.context).getDeviceId());
		
		return json;
	}

	@Override
	protected int handleResponse(int statusCode, JSONObject json, Object[] datas) {
		return statusCode;
	}

}
