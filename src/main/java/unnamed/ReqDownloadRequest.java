/*
 * Asks the server where to download an app and fills the DownloadTask given as the first argument
 * with the returned URLs and sizes. A delta download is offered only when an installed copy of the
 * app is passed, sent with its version code and cached checksum. buildParams stores that choice in
 * deltaAllowed, which handleResponse on the same instance checks.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.util.BSDiff;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReqDownloadRequest extends BaseRequest {
    private boolean deltaAllowed;

    public ReqDownloadRequest(Context context, String passportToken) {
        super(context, passportToken);
    }

    @Override
    public String getKey() {
        return "PAD_REQ_DOWNLOAD";
    }

	@Override
	protected JSONObject buildParams(JSONObject json, Object[] args)
			throws JSONException {
        // args holds the task, a type, an InstalledApp or null, the source position and a retry
        // flag.
        DownloadTask task = (DownloadTask)args[0];

        json.put("ID", task.getId());
        json.put("PACKAGE_NAME", task.getPackageName());
        json.put("TYPE", args[1]);
        
        Object iai = args[2];
        InstalledApp installedApp = (InstalledApp) iai;
        InstalledAppCache installedApps =  InstalledAppCache.getInstance(this.context);
        
        boolean deltaAllowed = false;
        if(installedApp != null) {
            deltaAllowed = true;
            json.put("ALLOW_DELTA", 1);
            json.put("INSTALLED_VER_CODE",
                    installedApp.getVersionCode());            
            json.put("APK_MD5",
                    installedApps.getAppChecksum(installedApp.getPackageName()));
        }else{
            json.put("ALLOW_DELTA", 0);
        }
        this.deltaAllowed = deltaAllowed;
        
        json.put("NATIVE_LOADED",
                BSDiff.isLoaded() ? 1 : 0);
        
        json.put("SRC_POSITION", args[3]);
        json.put("IS_RETRY", args[4]);

		return json;
	}
    
	@Override
	protected int handleResponse(int statusCode, JSONObject json, Object[] args) throws JSONException {
		if(200 == statusCode) {
	        DownloadTask task = (DownloadTask) args[0];
	        // getInt and getString throw JSONException when IS_DELTA, INTEGRATE_URL or
	        // MULTIPART_URL is missing, or, for a delta, when DELTA_SIZE or TARGET_MD5 is missing.
	        task.setSegmented(json.getInt("IS_DELTA") == 1);
	        if(!deltaAllowed && task.isSegmented()){
	            //This should not happen
	            Logger.e("[" + task.getId() + "] " + task.getPackageName() + " got delta download info while we don't allow delta download");
	        }
	        task.setUrl(json.getString("INTEGRATE_URL"));
	        JSONArray jArray = json.getJSONArray("MULTIPART_URL");
	        final int numUrls = jArray.length();
	        String[] urls = new String[numUrls];
	        for(int idx = 0; idx < numUrls; ++idx){
	            String url = jArray.getString(idx);
	            url = url.replace(" ", "");
	            urls[idx] = url;
	        }
	        task.setUrls(urls);
	        task.setSegmentCount(json.optInt("PART_SIZE"));
	        task.setTotalSize(json.optInt("TOTAL_SIZE"));
	        
	        // For a delta, the segment size takes DELTA_SIZE and the alternate URL field holds
	        // TARGET_MD5.
	        if(task.isSegmented()){
	            task.setSegmentSize(json.getInt("DELTA_SIZE"));
	            task.setAlternateUrl(json.getString("TARGET_MD5"));
	        }
		}
		return statusCode;
	}
}
