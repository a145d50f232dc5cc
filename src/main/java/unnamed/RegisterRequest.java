/*
 * Registers an account with the email, screen resolution, device ID and SDK level, sending both
 * password entries RSA-encrypted.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterRequest extends BaseRequest
{
	private ConfigManager deviceInfo;
	
	public RegisterRequest(Context context)
	{
		super(context);
		deviceInfo = ConfigManager.getInstance(context);
	}

	@Override
	public String getKey()
	{
		return "PAD_REGISTER";
	}

	@Override
	protected JSONObject buildParams(JSONObject json, Object[] datas) throws JSONException
	{
		String password = (String) datas[0];
		String confirmedPassword = (String) datas[1];
		
		// The passwords are sent only when both are non-null; if either is null, neither goes out.
		if(password != null && confirmedPassword != null)
		{
			json.put("PWF", RsaEncryptor.encrypt(password));
			json.put("BWE", RsaEncryptor.encrypt(confirmedPassword));
		}
		
		json.put("EMAIL", (String) datas[2]);
		json.put("RESOLUTION", (String) datas[3]);
		json.put("DEVICEID", deviceInfo.getDeviceId());
		json.put("FIRMWARE", Build.VERSION.SDK);
		
		json.put("CUSTOM_RESPONSE_CODE", 1);
		
		return json;
	}

	@Override
	protected int handleResponse(int status, JSONObject data, Object[] args)
	{
		// On 203 or 401, the server's DESCRIBE text is appended to the caller's StringBuilder in
		// args[0]. For every outcome the status passes through unchanged.
		if (203 == status || 401 == status)
		{
			((StringBuilder) args[0]).append(data.optString("DESCRIBE"));
		}
		
		return status;
	}
}
