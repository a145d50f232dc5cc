/*
 * Reports a download's state to the server from eight positional arguments: id, package name,
 * network type, destination IP, state, error reasons, connection info and a delta flag. The reply
 * status is returned without reading the body.
 */
package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostDownloadStateRequest extends BaseRequest
{
	public PostDownloadStateRequest(Context context)
	{
		super(context);
	}

	@Override
	public String getKey()
	{
		return "PAD_POST_DOWNLOAD_STATE";
	}

	@Override
	protected JSONObject buildParams(JSONObject json, Object[] params) throws JSONException
	{
		json.put("ID", (Long) params[0]);
		json.put("PACKAGE_NAME", (String) params[1]);
		json.put("NET_TYPE", (Integer) params[2]);
		json.put("DEST_IP", (String) params[3]);
		
		json.put("STATE", (Integer) params[4]);
		
		// Null or empty reason and connection arrays are left out of the request.
		if(params[5] != null)
		{
			String[][] errorReason = (String[][]) params[5];
			
			if (errorReason != null && errorReason.length > 0)
			{
				JSONArray outerArray = new JSONArray();

				for (int i = 0; i < errorReason.length; i++)
				{
					// Rows stop at the first null row, so {{"a","b"},null,{"c"}} sends only
					// [["a","b"]].
					if (errorReason[i] == null)
						break;
					
					JSONArray innerArray = new JSONArray();
					for (int j = 0; j < errorReason[i].length; j++)
					{
						innerArray.put(errorReason[i][j]);
					}
					outerArray.put(innerArray);
				}

				json.put("ERROR_REASON", outerArray);
			}
		}
		
		if(params[6] != null)
		{
			String[] conInfo = (String[]) params[6];
			
			if(conInfo != null && conInfo.length > 0)
			{
				JSONArray jarray = new JSONArray();
				for(String con : conInfo)
				{
					jarray.put(con);
				}
				
				json.put("CON_INFO", jarray);
			}
		}
		
		// params[7] must be a non-null Boolean; true sends 1 and false sends 0.
		json.put("IS_DELTA", ((Boolean) params[7]) ? 1 : 0);

		return json;
	}

	@Override
	protected int handleResponse(int status, JSONObject data, Object[] args)
	{
		return status;
	}
}
