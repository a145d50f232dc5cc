/*
 * Sends the customised-config sync request with no extra body fields and, on a 200 reply, copies
 * three setting values into the caller's array.
 */
package unnamed;

import android.content.Context;

import org.json.JSONObject;

/**
 * 定制配置变更请求
 */
public class ConfigSyncRequest extends BaseRequest {
    public ConfigSyncRequest(Context context, String oem) {
        super(context, oem);
    }

    @Override
    public String getKey() {
        return "PAD_CONFIG_SYNC";
    }

    @Override
    protected JSONObject buildParams(JSONObject obj, Object[] params) {
        return obj;
    }

    @Override
    protected int handleResponse(int code, JSONObject data, Object[] params) {
        // The array is filled only when the caller passes exactly three slots. optString stores an
        // empty string for a missing key, and any other code leaves the array as it was.
        if (200 == code && params != null && params.length == 3) {
            // 定制配置变更请求频率
            params[0] = data.optString("SYNC_CONFIG_FREQUENCY");
            // 定制配置时间戳
            params[1] = data.optString("CONFIG_TMS");
            // 轮询间隔
            params[2] = data.optString("SYNC_CONFIG_INTERVAL");
        }
        return code;
    }

    @Override
    public boolean shouldCache() {
        return true;
    }
}
