/*
 * Submits user feedback under PAD_FEEDBACK. args[0] to args[2] give the message, contact and type
 * as Strings, the device MAC comes from ConfigManager, and CUSTOM is always 1; the reply yields
 * only its status.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackRequest extends BaseRequest {
    private ConfigManager settings;

    public FeedbackRequest(Context context) {
        super(context);
        settings = ConfigManager.getInstance(context);
    }

    @Override
    public String getKey() {
        return "PAD_FEEDBACK";
    }

    @Override
    protected int handleResponse(int statusCode, JSONObject data, Object[] args) {
        return statusCode;
    }

    @Override
    protected JSONObject buildParams(JSONObject params, Object[] args) throws JSONException {
        String content = (String) args[0];
        String contact = (String) args[1];
        String type = (String) args[2];
        // The MAC is read from ConfigManager each time the params are built, not at construction.
        params.put("MAC", settings.getMacAddress());
        params.put("MESSAGE", content);
        params.put("CONTACT", contact);
        params.put("TYPE", type);
        params.put("CUSTOM", 1);
        return params;
    }
}
