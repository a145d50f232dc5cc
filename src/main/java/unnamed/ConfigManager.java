/*
 * Keeps app-wide values in one SharedPreferences file named "config", behind a single shared
 * instance. put picks the typed editor method from the value's runtime type and commits each value
 * on its own. Lists and sets are stored as JSON array text, and array and strings parse that text
 * back. The device getters query system services on every call and give "" when a value is missing
 * or the query throws.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import anzhi.pad.R;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Process-wide store of the server's configuration, the session and account, and small app state
 * (search history, pending download ids, shown notification ids). Kept in the "config"
 * SharedPreferences; SettingsStore keeps the user's own settings.
 */
public class ConfigManager {

	/**
	 * One day in milliseconds (86,400,000), used by isConfigDue.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	private static ConfigManager instance;

	private final Context context;

	private final SharedPreferences prefs;

	/**
	 * The first caller's application context is kept; the context passed on later calls is
	 * ignored.
	 */
	public static synchronized ConfigManager getInstance(Context context) {
		if (instance == null) {
			instance = new ConfigManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		}
		return instance;
	}

	private ConfigManager(Context context) {
		this.context = context;
		this.prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	private String str(String key) {
		return prefs.getString(key, null);
	}

	/**
	 * Boolean, Integer and Long values keep their type; any other value is stored as its toString
	 * text. commit writes synchronously, so two put calls in a row, as in setSession, are two
	 * separate writes.
	 */
	private void put(String key, Object value) {
		SharedPreferences.Editor e = prefs.edit();
		if (value instanceof Boolean) {
			e.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			e.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			e.putLong(key, (Long) value);
		} else {
			e.putString(key, value == null ? null : value.toString());
		}
		e.commit();
	}

	/**
	 * A missing key reads as "[]" and unparsable text as an empty array, so callers never see a
	 * JSONException.
	 */
	private JSONArray array(String key) {
		try {
			return new JSONArray(prefs.getString(key, "[]"));
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	/**
	 * optString turns non-string elements into text, e.g. the number 42 becomes "42";
	 * getPendingIds and getNotifiedIds parse such text back into numbers.
	 */
	private List<String> strings(String key) {
		JSONArray a = array(key);
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < a.length(); i++) {
			list.add(a.optString(i));
		}
		return list;
	}

	/** The market API address that HttpRequestManager posts to; tests point it at the stand-in. */
	public String getApiUrl() {
		// The address comes from the string resource until setApiUrl stores one.
		return prefs.getString("api_url", context.getString(R.string.market_api_url));
	}

	public void setApiUrl(String url) {
		put("api_url", url);
	}

	public void clear() {
		// Removes every key in the "config" file, including the session, the account and the
		// search history.
		prefs.edit().clear().commit();
	}

	public String getCacheVersion() {
		return str("cache_version");
	}

	public void setCacheVersion(String version) {
		put("cache_version", version);
	}

	// ---- session and account ----

	/** The session PAD_LOGIN_NEW handed out, sent by HttpRequestManager as X-Session-Id. */
	public String getSession() {
		return str("session");
	}

	public void setSession(String session, String loginTime) {
		put("session", session);
		put("session_time", loginTime);
	}

	public void setClientIp(String ip) {
		put("client_ip", ip);
	}

	public String getUser() {
		return str("user");
	}

	public String getAuth() {
		return str("auth");
	}

	/** The account the last successful login used (guest or mail). */
	public void saveAccount(String user, String auth) {
		put("user", user);
		put("auth", auth);
	}

	/** An account the user logged in or registered with by mail. */
	public void saveCredentials(String mail, String password) {
		put("mail", mail);
		saveAccount(mail, password);
	}

	public boolean hasMailLogin() {
		return !StringUtils.isEmpty(getMail());
	}

	public String getMail() {
		return str("mail");
	}

	public String getNickName() {
		return getUser();
	}

	/** Names the file of saved installed apps after the account. */
	public String getAccountKey() {
		// String.valueOf turns a missing user into "null", so a key exists even before any login.
		// A negative hash prints as eight hex digits, e.g. -1 gives "ffffffff".
		return Integer.toHexString(String.valueOf(getUser()).hashCode());
	}

	public JSONArray getAccessApiIps() {
		return array("access_api_ips");
	}

	public void setAccessApiIps(JSONArray ips) {
		put("access_api_ips", ips == null ? "[]" : ips.toString());
	}

	// ---- device ----

	public String getDeviceId() {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A missing Android id gives "", not null.
		return id == null ? "" : id;
	}

	public String getImei() {
		try {
			// The RuntimeException catch also covers a SecurityException raised when the phone
			// permission is missing; the caller then gets "".
			String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			return imei == null ? "" : imei;
		} catch (RuntimeException e) {
			return "";
		}
	}

	public String getImsi() {
		try {
			String imsi = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (RuntimeException e) {
			return "";
		}
	}

	public String getMacAddress() {
		try {
			String mac = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
			return mac == null ? "" : mac;
		} catch (RuntimeException e) {
			return "";
		}
	}

	public String getMac() {
		return getMacAddress();
	}

	public String getWifiMac() {
		return getMacAddress();
	}

	/** The MAC that SoftCommentRequest sends with a comment. */
	public String getSource() {
		return getMacAddress();
	}

	public String getEthMac() {
		try {
			// Reads the first line of the eth0 address file. A missing file gives "", but an empty
			// file makes readLine return null.
			BufferedReader r = new BufferedReader(new FileReader("/sys/class/net/eth0/address"));
			try {
				return r.readLine();
			} finally {
				r.close();
			}
		} catch (Exception e) {
			return "";
		}
	}

	public String getDeviceIdentity() {
		// The three ids are joined with commas and missing ones stay empty, e.g. "abc,," on a
		// device with no IMEI and no MAC.
		return getDeviceId() + "," + getImei() + "," + getMacAddress();
	}

	public String getResolution() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Pixel size as width x height, e.g. "1280x800".
		return dm.widthPixels + "x" + dm.heightPixels;
	}

	/** The third login value, which LoginRequest sends as RESOLUTION. */
	public String getLoginParam() {
		return getResolution();
	}

	/** The third login value of a relogin, which LoginRequest sends as RESOLUTION. */
	public String getZoneOffset() {
		return getResolution();
	}

	// ---- server configuration (PAD_GET_CONFIG, PAD_CONFIG_SYNC) ----

	public long getTimestamp() {
		return prefs.getLong("timestamp", 0);
	}

	public long getConfigTimestamp() {
		return getTimestamp();
	}

	public void setTimestamp(long timestamp) {
		put("timestamp", timestamp);
	}

	public void setNetChangeTipFrequency(int frequency) {
		put("net_change_tip", frequency);
	}

	public int getNetworkFlags() {
		// Reads the value setNetChangeTipFrequency stored; 0 while unset.
		return prefs.getInt("net_change_tip", 0);
	}

	public void setPushLevel(int level) {
		put("push_level", level);
	}

	public int getPushFlags() {
		// Reads the value setPushLevel stored; 0 while unset.
		return prefs.getInt("push_level", 0);
	}

	/**
	 * An empty URL (a config without ABOUT_URL) is stored as none, so getAboutUrl gives null.
	 */
	public void setAbout(String url, long timestamp) {
		put("about_url", StringUtils.isEmpty(url) ? null : url);
		put("about_time", timestamp);
	}

	public String getAboutUrl() {
		return str("about_url");
	}

	public long getAboutTimestamp() {
		return prefs.getLong("about_time", 0);
	}

	public void setTermsUrl(String url) {
		put("terms_url", url);
	}

	public String getTermsUrl() {
		return str("terms_url");
	}

	public void setTermsTimestamp(long timestamp) {
		put("terms_time", timestamp);
	}

	public long getTermsTimestamp() {
		return prefs.getLong("terms_time", 0);
	}

	public void setBackupDomains(JSONArray domains) {
		put("backup_domains", domains == null ? "[]" : domains.toString());
	}

	/** The download hosts HostRotator cycles through, or null when the server named none. */
	public String[] getHosts() {
		List<String> hosts = strings("backup_domains");
		// Gives null rather than an empty array, so callers must check for null.
		return hosts.isEmpty() ? null : hosts.toArray(new String[hosts.size()]);
	}

	public void setMinTipIntervalPush(long interval) {
		put("min_tip_interval", interval);
	}

	public void setDownloadContentCheckLength(int length) {
		put("content_check_length", length);
	}

	public int getErrorContentCheckSize() {
		return prefs.getInt("content_check_length", 0);
	}

	public int getErrorContentLength(String type) {
		// The type argument is not used; every type gets the same size.
		return getErrorContentCheckSize();
	}

	public void setDownloadContentFail(JSONArray contents) {
		put("content_fail", contents == null ? "[]" : contents.toString());
	}

	public boolean isErrorContent(String text) {
		for (String s : strings("content_fail")) {
			// Empty entries are skipped, because an empty string is contained in any text and
			// would flag every download.
			if (s.length() > 0 && text.contains(s)) {
				return true;
			}
		}
		return false;
	}

	public void setDownloadContentTypeFail(JSONArray types) {
		put("content_type_fail", types == null ? "[]" : types.toString());
	}

	public boolean isErrorContentType(String type) {
		// Only the media type is compared, trimmed and lowercased, e.g. "Text/HTML; charset=UTF-8"
		// becomes "text/html". Stored entries are compared as they are, so only lowercase entries
		// can match.
		return type != null && strings("content_type_fail").contains(type.split(";")[0].trim().toLowerCase());
	}

	public void setReqSplashInterval(int seconds) {
		put("splash_interval", seconds);
	}

	public int getSplashInterval() {
		return prefs.getInt("splash_interval", 0);
	}

	public void setSoftUpdatePageSize(int size) {
		put("update_page_size", size);
	}

	public int getUpdatePageSize() {
		return prefs.getInt("update_page_size", 0);
	}

	public int getMaybeLikeMinCount() {
		return 6;
	}

	public int getMaybeLikePageSize() {
		return 12;
	}

	public void setConnTestUrl(String url) {
		put("conn_test_url", url);
	}

	public void setConnFailureReportInterval(long interval) {
		put("report_interval", interval);
	}

	public long getReportInterval() {
		return prefs.getLong("report_interval", 0);
	}

	public long getLastReportTime() {
		return prefs.getLong("last_report", 0);
	}

	public void setLastReportTime(long time) {
		put("last_report", time);
	}

	public void setDowngradeCheck(boolean enabled) {
		put("downgrade_check", enabled);
	}

	public boolean isDowngradeCheckEnabled() {
		return prefs.getBoolean("downgrade_check", false);
	}

	public void saveConfig(int version, long time, long length) {
		put("config_version", version);
		put("config_time", time);
		put("config_length", length);
	}

	public int getConfigVersion() {
		return prefs.getInt("config_version", 0);
	}

	public long getConfigTime() {
		return prefs.getLong("config_time", 0);
	}

	public void setSyncTime(long time) {
		put("sync_time", time);
	}

	/** A config sync is due once a day, or at once while no config was saved. */
	public boolean isConfigDue(long now) {
		// A config version of 0 means none was saved yet. Otherwise, e.g. 90,000,000 ms since the
		// last sync is at least DAY, so the sync is due.
		return getConfigVersion() == 0 || now - prefs.getLong("sync_time", 0) >= DAY;
	}

	public boolean isSyncDue(long now) {
		// While min_tip_interval is unset (0), a sync is due whenever now is not before the last
		// sync time.
		return now - prefs.getLong("sync_time", 0) >= prefs.getLong("min_tip_interval", 0);
	}

	public boolean shouldRequestPush(long now) {
		// Uses the same interval as isSyncDue, measured from the time markPushRequested stored.
		return now - prefs.getLong("push_time", 0) >= prefs.getLong("min_tip_interval", 0);
	}

	public void markPushRequested(long time) {
		put("push_time", time);
	}

	// ---- channel ----

	public void setSubmitted(boolean submitted) {
		put("channel_submitted", submitted);
	}

	public boolean isDownloadAllowed() {
		// Reads the flag setSubmitted writes; false until a channel submission is recorded.
		return prefs.getBoolean("channel_submitted", false);
	}

	public void setSysChannelId(String id) {
		put("sys_channel", id);
	}

	public void setNonSysChannelId(String id) {
		put("nonsys_channel", id);
	}

	public String getLastSignature1() {
		// Gives the id setSysChannelId stored.
		return str("sys_channel");
	}

	public String getLastSignature2() {
		// Gives the id setNonSysChannelId stored.
		return str("nonsys_channel");
	}

	// ---- updates ----

	public void setAutoUpdate(boolean enabled) {
		// Writes the delta_update flag that isDeltaEnabled reads and that is the default for every
		// app without its own flag.
		put("delta_update", enabled);
	}

	public boolean isDeltaEnabled() {
		return prefs.getBoolean("delta_update", false);
	}

	public void setDeltaFlag(long appId, boolean allowed) {
		put("delta_" + appId, allowed);
	}

	public boolean isDeltaAllowed(long appId) {
		// A per-app key such as "delta_42" overrides the global flag; when it is absent, the
		// global flag applies.
		return prefs.getBoolean("delta_" + appId, isDeltaEnabled());
	}

	/** True until the saved installed apps were read once. */
	public boolean hasSavedApps() {
		// The default is true, so a fresh install reports saved apps until clearSavedApps runs.
		return prefs.getBoolean("saved_apps", true);
	}

	public void clearSavedApps() {
		put("saved_apps", false);
	}

	public void setFreeSpace(long space) {
		put("reserved_space", space);
	}

	public long getReservedSpace() {
		return prefs.getLong("reserved_space", 0);
	}

	// ---- search history ----

	public List getSearchHistory() {
		return strings("search_history");
	}

	public void addSearchHistory(String keyword) {
		// Moves the keyword to the front and drops its older copy, e.g. ["a","b"] plus "b" gives
		// ["b","a"]; nothing here caps the length.
		List<String> list = strings("search_history");
		list.remove(keyword);
		list.add(0, keyword);
		put("search_history", new JSONArray(list).toString());
	}

	public void clearSearchHistory() {
		put("search_history", "[]");
	}

	public void saveKeyword(String keyword) {
		put("last_keyword", keyword);
	}

	public String getLastKeyword() {
		return str("last_keyword");
	}

	// ---- ids: paused downloads to resume, notifications shown ----

	public synchronized Set getPendingIds() {
		// Entries are parsed with Long.valueOf, so a non-numeric entry throws
		// NumberFormatException. The method is synchronized together with addAll, so a
		// read-modify-write on this instance does not lose ids added from another thread.
		Set<Long> ids = new HashSet<Long>();
		for (String s : strings("pending_ids")) {
			ids.add(Long.valueOf(s));
		}
		return ids;
	}

	public synchronized void addAll(Set ids) {
		// The union of the stored ids and the new ones; ids already stored collapse in the set.
		Set<Long> all = getPendingIds();
		all.addAll(ids);
		put("pending_ids", new JSONArray(all).toString());
	}

	public void add(Long id) {
		// Goes through addAll, so it shares the same lock and merge.
		addAll(new HashSet<Long>(Arrays.asList(id)));
	}

	public void saveActiveIds(Set ids) {
		// Replaces the whole stored list instead of merging with it.
		put("notified_ids", new JSONArray(ids).toString());
	}

	public List getNotifiedIds() {
		List<Integer> ids = new ArrayList<Integer>();
		for (String s : strings("notified_ids")) {
			// Entries are parsed as Integer; a value outside the int range or a non-numeric entry
			// throws.
			ids.add(Integer.valueOf(s));
		}
		return ids;
	}
}
