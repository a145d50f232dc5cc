/*
 * Posts a star rating and comment for an app as protocol version 2. When the server refuses the
 * comment with 406, it collects the server's reason.
 */
package unnamed;

import android.content.Context;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SoftCommentRequest extends BaseRequest
{
	public SoftCommentRequest(Context context)
	{
		super(context);
	}

	@Override
	public String getKey()
	{
		return "PAD_SOFT_COMMENT";
	}
	@Override
	protected int getVersion() 
	{
		return 2;
	}

	@Override
	protected JSONObject buildParams(JSONObject params, Object[] data) throws JSONException
	{
		params.put("ID", (Long) data[0]);
		params.put("MAC", (String) data[1]);
		params.put("COMMENT_CONTENT", (String) data[2]);
		params.put("SOFT_STAR", (Integer) data[3]);
		
		// The local version code and name are added only when at least six arguments are given.
		if(data.length >= 6)
		{
			params.put("LOCAL_VCODE", (Integer) data[4]);
			params.put("LOCAL_VNAME", (String) data[5]);
		}
		
		params.put("CUSTOM", "1_v4");
		return params;
	}

	@Override
	protected int handleResponse(int status, JSONObject data, Object[] args) throws JSONException
	{
		if (status == 406) 
		{
			// getString throws JSONException if a 406 reply has no MSG; otherwise the text is
			// added to the caller's list in args[0].
			String errorContent = data.getString("MSG");
			
			@SuppressWarnings("unchecked")
			List<String> list = (List<String>)args[0];
			list.add(errorContent);
		}
				
		return status;
	}

}
