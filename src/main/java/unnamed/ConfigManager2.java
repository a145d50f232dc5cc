package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state: the current connection as an ApnInfo (type, APN name and its proxy), read from
 * ConnectivityManager and the system proxy on each call.
 */
public class ConfigManager2 {

	private static ConfigManager2 instance;

	private final Context context;

	public static synchronized ConfigManager2 getInstance(Context context) {
		if (instance == null) {
			instance = new ConfigManager2(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		}
		return instance;
	}

	private ConfigManager2(Context context) {
		this.context = context;
	}

	/** The active connection; type NONE when there is none. */
	public ApnInfo getCurrentApn() {
		ApnInfo apn = new ApnInfo();
		NetworkInfo info = null;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			info = cm.getActiveNetworkInfo();
		}
		if (info == null || !info.isConnected()) {
			apn.setType(ApnType.NONE);
			return apn;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			apn.setType(ApnType.WIFI);
			return apn;
		}
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			apn.setType(ApnType.OTHER);
			return apn;
		}
		String name = info.getExtraInfo() == null ? "" : info.getExtraInfo().toLowerCase();
		apn.setApn(name);
		apn.setType(name.startsWith("cmwap") ? ApnType.CMWAP : name.startsWith("ctwap") ? ApnType.CTWAP
				: name.startsWith("uniwap") || name.startsWith("3gwap") ? ApnType.UNIWAP : ApnType.NET);
		String host = System.getProperty("http.proxyHost");
		if (host != null && host.length() > 0) {
			apn.setProxy(host);
			try {
				apn.setPort(Integer.parseInt(System.getProperty("http.proxyPort", "80")));
			} catch (NumberFormatException e) {
				apn.setPort(80);
			}
		}
		return apn;
	}

	public ApnInfo getChannel() {
		return getCurrentApn();
	}

	public ApnType getNetworkType() {
		return getCurrentApn().getType();
	}

	public ApnType getMode() {
		return getNetworkType();
	}

	/** True when the current connection goes through an APN proxy. */
	public boolean hasApn() {
		String proxy = getCurrentApn().getProxy();
		return proxy != null && proxy.length() > 0;
	}

	/** "1" on a WAP APN, else "0". */
	public String getWapFlag() {
		ApnType type = getNetworkType();
		return type == ApnType.CMWAP || type == ApnType.CTWAP || type == ApnType.UNIWAP ? "1" : "0";
	}

	public boolean isConnected() {
		return getNetworkType() != ApnType.NONE;
	}

	public boolean isWifi() {
		return getNetworkType() == ApnType.WIFI;
	}

	/** True on a mobile data connection. */
	public boolean isEnabled() {
		ApnType type = getNetworkType();
		return type != ApnType.NONE && type != ApnType.WIFI && type != ApnType.OTHER;
	}
}
