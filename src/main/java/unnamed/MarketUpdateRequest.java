/*
 * Asks the server whether a newer build of this market app exists and copies the reply into the
 * ExtendedItem passed as the first response argument. The request reports whether the native diff
 * library is loaded. When the installed APK path is known, it also offers delta updates along with
 * that APK's MD5. buildParams records the offer in apkDeltaAllowed, so handleResponse on the same
 * instance can log a delta reply that was not asked for. getAppInstallType supplies how the app is
 * installed, sent as SYNC.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import anzhi.pad.R;
import anzhi.pad.app.MarketApplication;

import com.priravan.market.util.BSDiff;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketUpdateRequest extends BaseRequest
{
	private boolean apkDeltaAllowed;
	
	public MarketUpdateRequest(Context context, String token)
	{
		super(context, token);
	}

	@Override
	public String getKey()
	{
		return "PAD_MARKET_UPDATE";
	}

	@Override
	protected JSONObject buildParams(JSONObject params, Object[] data) throws JSONException
	{
		params.put("SUPPLIERS", LoginRequest.getSuppliers());
		params.put("VERSION_CODE", MarketApplication.getVersion());
		params.put("FIRMWARE", "345678");
		params.put("TYPE", "app");
		params.put("SYNC", getAppInstallType(this.context));
		params.put("NATIVE_LOADED",
		        BSDiff.isLoaded() ? 1 : 0);
		
		ApplicationInfo ai = this.context.getApplicationInfo();
		boolean deltaAllowed = false;
		// Delta is offered whenever the APK path can be read. Otherwise ALLOW_DELTA is sent as 0
		// and no MD5 is sent.
		if(ai != null) {
		    String apkFilePath = ai.publicSourceDir;
	        if(apkFilePath != null){
	            File file = new File(apkFilePath);
	            deltaAllowed = true;
	            params.put("ALLOW_DELTA", 1);
	            params.put("APK_MD5",
	                FileHasher.getFileMd5(file));
	        }
		}
		apkDeltaAllowed = deltaAllowed;
		if(!deltaAllowed){
            params.put("ALLOW_DELTA", 0);
		}
		
		return params;
	}

	@Override
	protected int handleResponse(int resultCode, JSONObject data, Object[] objects) {
	    final int CUSTOM_RESPONSE_CODE_HANDLED_INT = 1;
	    if(null != data) {
	        ExtendedItem item = (ExtendedItem)objects[0];
	        if(200 == resultCode){
	            try {
	                item.setUpdateTime(data.optString("UPDATE_TIME"));
	                item.setVersionCode(data.optInt("VERSION_CODE"));
	                // The id is the negated version code; for example, version 120 gives id -120.
	                item.setId(-item.getVersionCode());

	                item.setVersionName(data
	                        .getString("VERSION_NAME"));
	                item.setDescription(data.getString("DESCRIBE"));
	                item.setIconUrl(data.optString("ICON_URL"));
	                item.setPinned(data.optInt("ENFORCE") == 1);
	                // The hidden flag carries IS_DELTA. For a delta, the count field then holds
	                // DELTA_SIZE.
	                item.setHidden(data.getInt("IS_DELTA") == CUSTOM_RESPONSE_CODE_HANDLED_INT);
	                if(!apkDeltaAllowed && item.isHidden()){
	                    // This should not happen
	                    Logger.e("Market Self-Update got delta download info while we don't allow delta download");
	                }
	                item.setIntegrateUrl(data.getString("INTEGRATE_URL"));
	                JSONArray jArray = data.getJSONArray("MULTIPART_URL");
	                final int numUrls = jArray.length();
	                String[] urls = new String[numUrls];
	                for(int idx = 0; idx < numUrls; ++idx){
	                    String url = jArray.getString(idx);
	                    url = url.replace(" ", "");
	                    urls[idx] = url;
	                }
	                item.setUrls(urls);
	                item.setTotalSize(data.optInt("TOTAL_SIZE"));
	                if(item.isHidden()){
	                    item.setCount(data.getInt("DELTA_SIZE"));
	                    // hash in subtitle field
	                    item.setSubtitle(data.getString("TARGET_MD5"));
	                }
	                item.setName(this.context.getString(R.string.app_name));
	                item.setSegmentCount(data.optInt("PART_SIZE"));
	                item.setPackageName(this.context.getPackageName());
	            }catch (Exception e){
	                Logger.logError("MARKET UPDATE ERROR!", e);
	            }
	        }else{
	            // Clearing the slot tells the caller that a non-200 reply produced no update item.
	            objects[0] = null;
	        }
	    }
		return resultCode;
	}
	
	/**
	 * Returns -1 when package info is missing, 1 for an updated system app, 2 for a non-system app
	 * and 0 for a system app that was not updated.
	 */
	public static int getAppInstallType(Context context)
	{
	    final int sdcard_unknown = -1;
	    final int sdcard_forbidden = 0;
	    final int sdcard_preferred = 1;
        final int sdcard_allowed = 2;

		PackageManager pm = context.getPackageManager();

		try
		{
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            if(packageInfo == null || packageInfo.applicationInfo == null){
                return sdcard_unknown;
            }
			// Updated system apps also carry FLAG_SYSTEM, so this test must come first or they
			// would get 0.
			if((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0){
            	return sdcard_preferred;
            }

        	if((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0){
            	return sdcard_allowed;
            }

        	return sdcard_forbidden;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			Logger.logException(e);
		}
		
		return sdcard_unknown;
	}
}
