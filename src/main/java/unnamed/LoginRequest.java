/*
 * Builds and sends the device login, then stores what a successful reply returns. Credentials and
 * device identifiers go inside an RSA-encrypted ED field; the other values are sent as plain
 * parameters. One static lock serializes execute across all instances, and syncLock lets other
 * code wait for a login in flight. On success it saves the session, client IP, account, API
 * address list and device serial, and a relogin may trigger a config refresh. handleResponse reads
 * the userName, password and relogin fields that buildParams sets, so both must run on the same
 * instance.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import anzhi.pad.app.MarketApplication;

import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest extends BaseRequest
{
	/**
	 * Shared by every instance, so only one login runs at a time in the process.
	 */
	private static ReentrantLock lock = new ReentrantLock();
	
	private String userName;
	private String password;
	
	private boolean relogin = false;
	
	private ConfigManager deviceInfo;
	private SettingsStore encodingConfig;
	/**
	 * Taken once at construction. The same value is sent as TIME_STAMP and stored with the
	 * session, so both sides hold the same time.
	 */
	private long timestamp;

    private Context context3;
	
	public LoginRequest(Context context)
	{
		super(context);
		
		deviceInfo = ConfigManager.getInstance(context);
		encodingConfig = SettingsStore.getInstance(context);
		timestamp = System.currentTimeMillis();

        this.context3 = context;
	}

	@Override
	public String getKey()
	{
		return "PAD_LOGIN_NEW";
	}

	@Override
	public int execute()
	{
		lock.lock();
		try
		{
			return super.execute();
		}
		finally
		{
			lock.unlock();
		}
	}

	@Override
	public boolean shouldCache()
	{
		return false;
	}

	@Override
	protected JSONObject buildParams(JSONObject params, Object[] data) throws JSONException
	{
		String json;
		JSONObject edJSON = new JSONObject();
		
		// data holds the user name, password and resolution, then an optional Boolean relogin flag
		// and an optional request whose key is sent as FROM. Credentials are added only when both
		// are non-null.
		userName = (String) data[0];
		password = (String) data[1];
		
		if(userName != null && password != null)
		{
			edJSON.put("USER", userName);
			edJSON.put("PWD", password);
		}
		
		params.put("RESOLUTION", (String) data[2]);
		
		if(data.length > 3)
		{
			relogin = (Boolean) data[3];
			
			params.put("RELOGIN", relogin);
			
			if(data.length > 4 && data[4] instanceof BaseRequest)
			{
				params.put("FROM", ((BaseRequest) data[4]).getKey());
			}
		}

        String sn = StoragePaths.getDeviceSn(this.context3);
        // With no stored serial, REQ_SN asks the server for one; handleResponse saves the ASN it
        // returns.
        if(TextUtils.isEmpty(sn)) {
            edJSON.put("REQ_SN", 1);
        }else {
            edJSON.put("ASN", sn);
        }

		edJSON.put("DEVICEID", deviceInfo.getDeviceId());
		
		params.put("FIRMWARE", getFirmware());
		params.put("VERSION_CODE", MarketApplication.getVersion());

		edJSON.put("SUPPLIERS", getSuppliers());
		
		params.put("MODEL_NO", getModel());
		
		params.put("TIME_STAMP", timestamp);
		
		params.put("ABI", HardwareInfo.getAbi());
		
		edJSON.put("IMSI", HardwareInfo.getImsi(this.context3));
		edJSON.put("IMEI", deviceInfo.getImei());
		edJSON.put("MAC", deviceInfo.getMac());
		
		params.put("ETH_MAC", deviceInfo.getEthMac());
		params.put("WIFI_MAC", deviceInfo.getWifiMac());
		
		params.put("CUSTOM_RESPONSE_CODE", 1);
		
		params.put("NET_TYPE",
		        ConfigManager2.getInstance(this.context3).getNetworkType().name());
		
		edJSON.put("DI", deviceInfo.getDeviceIdentity());
		
		json = edJSON.toString();
		
		params.put("ED", RsaEncryptor.encrypt(json));
		
		// Only the encrypted form is logged, the plain text holds the credentials
		Logger.log("LOGIN_NEW encrypStr " + params.opt("ED"));
		
		return params;
	}

	@Override
	protected int handleResponse(int status, JSONObject data, Object[] args)
			throws JSONException
	{
		if (200 == status)
		{
			// saveSession uses getString, so a reply without SESSIONID or CLIENT_IP throws
			// JSONException and skips every later step.
			saveSession(data, timestamp, false);
			
			int encodingSwitch = data.optInt("ENCODING_SWITCH");
			// A missing ENCODING_SWITCH reads as 0 and turns the flag off.
			encodingConfig.setKeStatus(encodingSwitch == 1);
			
			deviceInfo.saveAccount(userName, password);
			deviceInfo.setAccessApiIps(data.optJSONArray("ACCESS_API_IP"));
			
			HttpRequestManager.getInstance(this.context3).pingUrl(deviceInfo.getAccessApiIps());
			
			long cfgTms = data.optLong("CFG_TMS");
			String asn = data.optString("ASN");
			if(!TextUtils.isEmpty(asn)) {
				StoragePaths.saveDeviceSn(asn, this.context3);
			}

			// The config is refreshed only on a relogin whose CFG_TMS is newer than the stored
			// time. The refresh runs synchronously while the login lock is held, and a missing
			// CFG_TMS reads as 0.
			if(relogin && deviceInfo.getConfigTimestamp() < cfgTms)
			{
				new ConfigRequest(this.context3).execute();
			}
		}
		
		return status;
	}

	public static String getFirmware()
	{
		return Build.VERSION.SDK;
	}
	
	public static String getSuppliers()
	{
		return "dbf7d5664cb37d02c0ecad6caff60108960d60a9";
	}
	
	public static String getModel()
	{
		String model  = "Unknown";
		
		try
		{
			model = Build.MODEL;
		}
		catch(Exception e)
		{
		}
		
		return model;
	}
	
	private void saveSession(JSONObject data, long timestamp, boolean expired) throws JSONException
	{
		String session = data.getString("SESSIONID");
		
		if(!StringUtils.isEmpty(session))
		{
			deviceInfo.setSession(session, String.valueOf(timestamp));
		}
		
		String ip = data.getString("CLIENT_IP");
		
		if(!StringUtils.isEmpty(ip))
		{
			deviceInfo.setClientIp(ip);
		}
	}
	
	/**
	 * Acquiring the lock and at once releasing it blocks the caller until any running execute
	 * finishes.
	 */
	public static void syncLock()
	{
		lock.lock();
		lock.unlock();
	}
}
