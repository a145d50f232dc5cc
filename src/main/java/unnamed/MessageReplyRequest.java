/*
 * Sends a reply under PAD_MESSAGE_REPLY, with the message ID and content taken from args[0] and
 * args[1] as Strings; only the reply's status code is used.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReplyRequest extends BaseRequest {

	public MessageReplyRequest(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return "PAD_MESSAGE_REPLY";
	}

	@Override
	protected JSONObject buildParams(JSONObject params, Object[] args)
			throws JSONException {

		String messageId = (String) args[0];
		String content = (String) args[1];

		params.put("MESSAGEID", messageId);
		params.put("CONTENT", content);
		return params;
	}

	@Override
	protected int handleResponse(int statusCode, JSONObject data, Object[] args) {

		return statusCode;
	}
}
