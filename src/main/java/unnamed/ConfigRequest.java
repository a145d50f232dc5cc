/*
 * Fetches client configuration under the key PAD_GET_CONFIG. buildParams sends the stored config
 * timestamp and whether the native BSDiff library is loaded. handleResponse copies the returned
 * fields into the shared ConfigManager, and the timestamp the server returns is stored so the next
 * call sends it back. Results are never cached, and nothing is written unless the status is 200.
 */
package unnamed;

import android.content.Context;

import anzhi.pad.app.MarketApplication;

import com.priravan.market.util.BSDiff;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigRequest extends BaseRequest {
	private ConfigManager settings;

	public ConfigRequest(Context context) {
		super(context);
		settings = ConfigManager.getInstance(context);
	}

	@Override
	public String getKey() {
		return "PAD_GET_CONFIG";
	}

	@Override
	protected JSONObject buildParams(JSONObject params, Object[] args)
			throws JSONException {
		long timestamp = settings.getTimestamp();
		// Sent as 1 or 0 rather than a boolean.
		params.put("NATIVE_LOADED", BSDiff.isLoaded() ? 1: 0);
		params.put("TIMESTAMP", timestamp);
		return params;
	}

	@Override
	protected int handleResponse(int statusCode, JSONObject data, Object[] args) {
		if (200 == statusCode) {
			// When a field is absent, the opt calls give 0, an empty string or null, and that
			// value is stored, overwriting the earlier setting.
			settings.setNetChangeTipFrequency(data
					.optInt("NET_CHANGE_TIP_FREQUENCY"));
			int pushLevel =data.optInt("PUSH_LEVEL");
			settings.setPushLevel(pushLevel);
			String url = data.optString("ABOUT_URL");
			long timestamp = data.optLong("ABOUT_TIMESTAMP", 0);
			
			// Read before setAbout overwrites it. With a stored 100 and a reply of 150,
			// setFirstRun gets true; a missing ABOUT_TIMESTAMP gives 0 and so false.
			long oldTimestamp=settings.getAboutTimestamp();
			settings.setAbout(url, timestamp);
			
            MarketApplication.setFirstRun(oldTimestamp < timestamp); 
			
			settings.setBackupDomains(data.optJSONArray("BACKUPDOMAIN"));
			settings.setMinTipIntervalPush(data.optLong("MIN_TIP_INTERVAL_PUSH"));
            // -1 marks an absent field, so the stored timestamp is kept rather than reset.
            long serverTimestamp = data.optLong("TIMESTAMP", -1);
            if(serverTimestamp != -1) {
            	settings.setTimestamp(serverTimestamp);
            }
            settings.setDownloadContentCheckLength(data.optInt("DOWNLOAD_CONTENT_CHECK_LENGTH"));
            settings.setDownloadContentFail(data.optJSONArray("DOWNLOAD_CONTENT_FAIL"));
            settings.setDownloadContentTypeFail(data.optJSONArray("DOWNLOAD_CONTENTTYPE_FAIL"));
            settings.setReqSplashInterval(data.optInt("REQ_SPLASH_INTERVAL"));
            settings.setSoftUpdatePageSize(data.optInt("SOFT_UPDATE_PAGE_SIZE"));
            settings.setConnTestUrl(data.optString("CONN_TEST_URL"));
            settings.setConnFailureReportInterval(data.optLong("CONN_FAILURE_REPORT_INTERVAL"));
            // Only a DELTA_UPDATE of exactly 1 turns the option on; any other value, or an absent
            // field, turns it off.
            InstalledAppCache.getInstance(context).setOption(data.optInt("DELTA_UPDATE") == 1);
            
            url = data.optString("TERMS_URL", "http://m.appstore.example/xieyi.html");
            timestamp = data.optLong("TERMS_TIMESTAMP", 0);
            // As with the about page, the old terms timestamp is read before it is replaced, so
            // setDebugMode gets true only when the server's value is newer.
            oldTimestamp = settings.getTermsTimestamp();
            settings.setTermsUrl(url);
            settings.setTermsTimestamp(timestamp);
            
            MarketApplication.setDebugMode(oldTimestamp < timestamp);
            
            settings.setDowngradeCheck(data.optInt("DOWNGRADE_CHECK") == 1);
		}

		return statusCode;
	}
	
	@Override
	public boolean shouldCache() {
		return false;
	}
}
