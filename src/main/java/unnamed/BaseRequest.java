/*
 * Runs one keyed JSON request. execute goes through executeRequest, which may answer from the file
 * cache; otherwise requestNetwork builds the body with buildRequestJson, sends it through
 * readCache, parses it with parseResponse and stores a successful body with saveCache. Subclasses
 * supply getKey, buildParams and handleResponse, and may switch caching on by overriding
 * isCacheEnabled. Parsing records requestTime and expiredInterval on the instance and saveCache
 * reads them right after, so a save must follow the parse of the same body. setParams and
 * setResponseParams are called before execute, and statusCode keeps the last result for the
 * background tasks to read.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds request JSON with KEY, VR, PID, PATH, an optional PUSH_INFO, and the subclass params.
 * Checks that the response KEY matches and hands the body to handleResponse. It can also serve and
 * store responses through a file cache.
 */
public abstract class BaseRequest {
    /**
     * Last result of executeRequest, or of StatusRefreshTask once a background refresh ends.
     * Besides server codes it can hold -1 for an unreadable transport result, -2 for no request
     * body or a ClassCastException in handleResponse, -3 for an unparseable response and -4 for a
     * KEY mismatch.
     */
    protected int statusCode;

    /**
     * Set by parseResponse when a response parses, in System.currentTimeMillis units, and written
     * with the cache entry.
     */
    private long requestTime;

    protected Context context;

    protected Object[] requestParams;

    protected Object[] responseParams;

    private String pathOverride;

    /**
     * Freshness span in milliseconds, taken from the response's EXPIRED_INTERVAL and stored with
     * the cache entry.
     */
    private long expiredInterval;

    /**
     * Package-private so ReportTask can pass it on; when non-null it is sent as PUSH_INFO.
     */
    String pushInfo;

    public long getExpiredInterval() {
        return expiredInterval;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public String getPushInfo() {
        return pushInfo;
    }

    public BaseRequest(Context c) {
        this(c, (String) null);
    }

    public BaseRequest(Context c, String pushInfo) {
        this.statusCode = 0;
        this.pushInfo = null;

        this.context = c;
        this.pushInfo = pushInfo;
    }

    /**
     * Told by notifyCacheRefresh when a background refresh starts, and by notifyListener through
     * ResponseCallback when it ends.
     */
    private RefreshListener listener;

    public void setListener(RefreshListener l) {
        this.listener = l;
    }

    /**
     * Input read by buildParams and createCacheWriter; returns this so the calls can be chained
     * before execute.
     */
    public BaseRequest setParams(Object... requestParams) {
        this.requestParams = requestParams;
        return this;
    }

    /**
     * Output holder handed to handleResponse and isSuccess, which fill or read it.
     */
    public BaseRequest setResponseParams(Object... responseParams) {
        this.responseParams = responseParams;
        return this;
    }

    public int execute() {
        return executeRequest(true);
    }

    /**
     * Off by default, so executeRequest skips the cache and saveCache writes nothing unless a
     * subclass turns it on.
     */
    protected boolean isCacheEnabled() {
        return false;
    }

    /**
     * Only consulted when a cached body is served and needs no update; true makes executeRequest
     * post a ReportTask.
     */
    protected boolean needsRefresh() {
        return false;
    }

    /**
     * The default FileCache is keyed by getCacheKey, which falls back to the request KEY and
     * ignores the params unless a subclass uses them.
     */
    protected RequestResult createCacheWriter(Object... params) {
        return new FileCache(this.context, getCacheKey(params));
    }

    protected String getCacheKey(Object... params) {
        return getKey();
    }

    /**
     * With allowStaleCache true and caching on, a cached body is parsed as if it had come with
     * status 200; if isSuccess accepts it, its status is returned at once and any refresh runs in
     * the background. Otherwise, or with the flag false, the request goes to the network.
     */
    public int executeRequest(boolean allowStaleCache) {
        if ((allowStaleCache) && (isCacheEnabled())) {
            RequestResult result = createCacheWriter(requestParams);

            if (result.isCached()) {
                // The cache entry's getKey returns the stored response text.
                String response = result.getKey();
                int statusCode = parseResponse(200, response);

                if (isSuccess(statusCode, response, responseParams)) {
                    // A stale entry is still returned now; StatusRefreshTask reruns the network
                    // request on TaskExecutor, and ResponseCallback reports the new status and
                    // response params to the listener when it completes.
                    if (result.needsUpdate()) {
                        notifyCacheRefresh();
                        TaskExecutor.postWithCallback(new StatusRefreshTask(this), new ResponseCallback(this));
                    }
                    else if (needsRefresh()) {
                        TaskExecutor.post(new ReportTask(this));
                    }

                    // The cached status comes back at once, before any background task has run.
                    this.statusCode = statusCode;
                    return this.statusCode;
                }

                // Reached when the cached body fails isSuccess; the return value is not used and
                // control falls through to the network request.
                result.isReady();
            }
        }

        // shouldCache is true by default, which lets requestNetwork retry once after a 403 or 417.
        this.statusCode = requestNetwork(shouldCache());
        return this.statusCode;
    }

    public boolean shouldCache() {
        return true;
    }

    /**
     * The flag only controls the login retry: true allows one retry after 403 or 417, and the
     * recursive call passes false, so there is never a second one.
     */
    protected int requestNetwork(boolean allowStaleCache) {
        // Returned as is when buildRequestJson yields null.
        int statusCode = -2;
        JSONObject requestJson = buildRequestJson();

        if (null == requestJson) {
            return statusCode;
        }

        // readCache hands the JSON to HttpRequestManager.sendRequest; its result is read as an
        // Integer status at index 0 and a String body at index 1.
        Object[] response = readCache(requestJson.toString());

        try {
            statusCode = (Integer) response[0];
        }
        catch (ClassCastException e) {
            Logger
                    .error(new StringBuilder().append(
                            "Invalid statusCode ").append(
                            response[0]).toString());
            return -1;
        }
        catch (NumberFormatException e) {
            Logger
                    .error(new StringBuilder().append(
                            "Invalid statusCode ").append(
                            response[0]).toString());
            return -1;
        }

        String responseStr;
        try {
            responseStr = (String) response[1];
        }
        catch (ClassCastException e) {
            Logger
                    .error(new StringBuilder().append(
                            "Invalid response ").append(
                            response[1]).toString());
            return -1;
        }

        // 403 and 417 skip parsing and saving; with the retry flag false they are returned
        // unchanged.
        if ((statusCode != 403) && (statusCode != 417)) {
            statusCode = parseResponse(statusCode, responseStr);
            // Runs after parseResponse so the requestTime and expiredInterval saved belong to this
            // body; nothing is saved unless caching is on and isSuccess accepts the parsed status.
            saveCache(statusCode, responseStr);
        }
        // On 403/417 log in again once and retry
        else if ((allowStaleCache)) {
            // The login runs synchronously with the stored credentials and this request's KEY; its
            // own status is dropped and only the retried request's status is returned.
            queryServerStatus(this.context, getKey());
            statusCode = requestNetwork(false);
        }

        return statusCode;
    }

    protected void saveCache(int statusCode, String responseStr) {
        if ((isCacheEnabled()) && (isSuccess(statusCode, responseStr, responseParams))) {
            RequestResult result = createCacheWriter(requestParams);
            // Stores the body with the time and interval that parseResponse recorded for it.
            result.saveCache(requestTime, expiredInterval, responseStr);
        }
    }

    /**
     * Returns null if any field or buildParams fails; requestNetwork turns that into -2.
     */
    protected JSONObject buildRequestJson() {
        JSONObject request = null;

        // A null input is only logged; buildParams still gets null and may throw, which the
        // catches below turn into a null return.
        if (null == requestParams) {
            Logger.warn(new StringBuilder().append(getKey()).append(
                    " input is null! Is it normal?").toString());
        }

        JSONObject param = new JSONObject();

        try {
            // buildParams adds the subclass fields to this same object, and its return value
            // becomes the request.
            param.put("KEY", getKey());
            param.put("VR", getVersion());
            param.put("PID", getPid());
            String path = getPath();
            Logger.error(new StringBuilder().append(
                    "path-> {").append(getKey()).append(
                    "} ").append(
                    NavigationPath.describePath(path)).toString());
            param.put("PATH", path);

            if (null != pushInfo) {
                param.put("PUSH_INFO", pushInfo);
                Logger.info(new StringBuilder().append(
                        "[push info] ").append(
                        pushInfo).append(", key ").append(
                        getKey()).toString());
            }

            request = buildParams(param, requestParams);
        }
        catch (JSONException e) {
            Logger.logException(e);
        }
        catch (ClassCastException e) {
            Logger.logException(e);
        }
        catch (NumberFormatException e) {
            Logger.logException(e);
        }
        catch (ArrayIndexOutOfBoundsException e) {
            Logger.logException(e);
        }
        catch (NullPointerException e) {
            Logger.logException(e);
        }

        return request;
    }

    /**
     * Returns -3 for an unparseable body, -4 for a KEY mismatch, and 404 or 410 without calling
     * handleResponse. For 204, 304 or an empty body, handleResponse gets a null object.
     */
    protected int parseResponse(int code, String response) {
        // -3 is the fallback: any exception before handleResponse returns it, and exceptions
        // inside handleResponse other than ClassCastException leave it in place.
        int statusCode = -3;

        JSONObject dataObject;
        int responseCode;
        try {
            dataObject = new JSONObject(response);
            String key = dataObject.optString("KEY");

            // The response must echo the request's KEY; a body for another key returns -4 before
            // CODE is read.
            if (!getKey().equals(key)) {
                Logger
                        .error(new StringBuilder().append(
                                "Request ").append(
                                getKey()).append(
                                ", but response ").append(
                                key).toString());
                return -4;
            }

            // CODE is required, since a missing or non-numeric value throws JSONException and
            // yields -3; from here the result is built from this CODE.
            responseCode = dataObject.getInt("CODE");
            // EXPIRED_INTERVAL is in seconds and is converted to milliseconds, so 300 becomes
            // 300000; a missing field gives 0.
            this.expiredInterval = (dataObject
                                            .optLong("EXPIRED_INTERVAL") * 1000L);
            this.requestTime = System.currentTimeMillis();

            // 404 and 410 return before handleResponse, but requestTime and expiredInterval have
            // already been updated.
            if ((responseCode == 404) || (responseCode == 410)) {
                return responseCode;
            }
        }
        catch (JSONException e) {
            Logger.logException(e);
            return statusCode;
        }
        catch (NumberFormatException e) {
            Logger.logException(e);
            return statusCode;
        }
        catch (NullPointerException e) {
            Logger.logException(e);

            return statusCode;
        }

        if ((responseCode != 204) && (responseCode != 304) &&
            (!StringUtils.isEmpty((CharSequence) response))) {
            if (null == responseParams) {
                Logger
                        .warn(new StringBuilder().append(
                                getKey()).append(
                                " output is null! Is it normal?").toString());
            }
        }
        else {
            dataObject = null;
        }

        try {
            statusCode = handleResponse(responseCode, dataObject, responseParams);
        }
        catch (JSONException e) {
            Logger.logException(e);
        }
        catch (ClassCastException e) {
            Logger.logException(e);
            // A ClassCastException maps to -2 instead of -3.
            statusCode = -2;
        }
        catch (NumberFormatException e) {
            Logger.logException(e);
        }
        catch (ArrayIndexOutOfBoundsException e) {
            Logger.logException(e);
        }
        catch (NullPointerException e) {
            Logger.logException(e);
        }

        return statusCode;
    }

    protected Object[] readCache(String jsonStr) {
        return HttpRequestManager.getInstance(this.context).sendRequest(this, jsonStr);
    }

    protected void notifyCacheRefresh() {
        if (null != this.listener) {
            this.listener.onRefreshStart();
        }
    }

    protected void notifyListener(int statusCode, Object[] params) {
        if (null != this.listener) {
            this.listener.onDataReady(statusCode, params);
        }
    }

    /**
     * The default success test looks only at the code; the body and response params are there for
     * subclass overrides.
     */
    protected boolean isSuccess(int rspCode, String params, Object... responseParams) {
        return rspCode == 200;
    }

    /**
     * Runs a LoginRequest with the user, auth and zone offset from ConfigManager, a true flag and
     * the given KEY, and returns that request's status.
     */
    public static int queryServerStatus(Context context, String key) {
        String user = ConfigManager.getInstance(context).getUser();
        String auth = ConfigManager.getInstance(context).getAuth();
        String zoneoffset = ConfigManager.getInstance(context).getZoneOffset();

        // If either the user or the auth value is empty, both are replaced by the guest pair, so a
        // half-filled config is never sent.
        if ((StringUtils.isEmpty((CharSequence) user)) || (StringUtils.isEmpty((CharSequence) auth))) {
            user = "<GUEST_USER>";
            auth = "<GUEST_PASSWORD>";
        }

        BaseRequest req = new LoginRequest(context);
        req.setParams(new Object[]{user, auth, zoneoffset, Boolean.valueOf(true),
                                          key
        });
        return req.execute();
    }

    /**
     * Every status except 200, 304, 204, 203, 401 and 406 counts as an error; for example -3 and
     * 404 are errors, while 401 is not.
     */
    public static boolean isErrorStatus(int statusCode) {
        return (statusCode != 200) &&
               (statusCode != 304) && (
               (statusCode != 204)) && (
               (statusCode != 203)) && (
               (statusCode != 401)) && (
               (statusCode != 406));
    }

    public abstract String getKey();

    /**
     * Sent as PID, and getVersion below as VR; subclasses may override either.
     */
    protected int getPid() {
        return 4;
    }

    protected int getVersion() {
        return 1;
    }

    /**
     * Falls back to an empty PATH when setPath was never called or was given null.
     */
    protected String getPath() {
        return null == pathOverride ? "" : pathOverride;
    }

    public void setPath(String path) {
        pathOverride = path;
    }

    protected abstract JSONObject buildParams(JSONObject jsonParams,
            Object[] objectParams) throws JSONException;

    protected abstract int handleResponse(int statusCode, JSONObject jsonParams,
            Object[] objectParams) throws JSONException;
}
