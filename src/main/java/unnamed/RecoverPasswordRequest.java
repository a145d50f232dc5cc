/*
 * Starts password recovery for an email address, sending the first argument RSA-encrypted as PWF
 * when it is non-null.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class RecoverPasswordRequest extends BaseRequest
{
	public RecoverPasswordRequest(Context context)
	{
		super(context);
	}

	@Override
	public String getKey()
	{
		return "PAD_RECOVER_PASSWORD";
	}

	@Override
	protected JSONObject buildParams(JSONObject json, Object[] datas) throws JSONException
	{
		String password = (String) datas[0];
		
		if(password != null)
		{
			json.put("PWF", RsaEncryptor.encrypt(password));
		}
		
		json.put("EMAIL", (String) datas[1]);
		
		json.put("CUSTOM_RESPONSE_CODE", 1);
		
		return json;
	}

	@Override
	protected int handleResponse(int status, JSONObject data, Object[] args)
	{
		if (200 != status)
		{
			// For 203 or 401, the server's MSG text is appended to the caller's StringBuilder in
			// args[0]; a missing MSG appends nothing.
			if (203 == status || 401 == status)
			{
				((StringBuilder) args[0]).append(data.optString("MSG"));
			}
		}
		
		return status;
	}
}
