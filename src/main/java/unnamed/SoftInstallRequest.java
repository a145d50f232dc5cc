/*
 * Reports an app's install state to the server, sending the package name and id as given. The
 * reply status is returned without reading the body.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class SoftInstallRequest extends BaseRequest
{

	public SoftInstallRequest(Context context)
	{
		super(context);
	}

	@Override
	public String getKey()
	{
		return "PAD_SOFT_INSTALL";
	}

	@Override
	protected JSONObject buildParams(JSONObject params, Object[] data) throws JSONException
	{
		params.put("PACKAGE_NAME", data[0]);
		params.put("ID", data[1]);
		params.put("INSTALL_STATE", data[2]);
		
		return params;
	}

	@Override
	protected int handleResponse(int status, JSONObject data, Object[] objects)
	{
		return status;
	}

}
