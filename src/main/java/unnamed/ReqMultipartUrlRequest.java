/*
 * Fetches a fresh list of part URLs for a download and stores them, with the part count, on the
 * DownloadTask. The first five arguments are sent as given under ID, PACKAGE_NAME, APP_SIZE,
 * INTEGERATE_URL and SRC_POSITION.
 */
package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReqMultipartUrlRequest extends BaseRequest {
	public ReqMultipartUrlRequest(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return "PAD_REQ_MULTIPART_URL";
	}

	@Override
	protected JSONObject buildParams(JSONObject json, Object[] args)
			throws JSONException {	
        json.put("ID", args[0]);
        json.put("PACKAGE_NAME", args[1]);
        json.put("APP_SIZE", args[2]);
        json.put("INTEGERATE_URL", args[3]);
        
        json.put("SRC_POSITION", args[4]);
		return json;
	}

	@Override
    protected int handleResponse(int statusCode, JSONObject data, Object[] args) {
	    if(200 == statusCode) {
	        // On the response side, args[0] is read as the DownloadTask to update. Non-200 replies
	        // leave it untouched.
	        DownloadTask task = (DownloadTask) args[0];
	        
            JSONArray jArray = data.optJSONArray("MULTIPART_URL");
            final int numUrls = jArray.length();
            String[] urls = new String[numUrls];
             
            for(int idx = 0; idx < numUrls; ++idx){
                String url = jArray.optString(idx);
                // Missing entries read as empty strings, and spaces are stripped from each URL.
                url = url.replace(" ", "");
                urls[idx] = url;
            }
            
            task.setUrls(urls);
            task.setSegmentCount(data.optInt("PART_SIZE"));
	    }
        return statusCode;
    }
}
