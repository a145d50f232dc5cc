/*
 * Checks one page of installed apps for updates. buildParams sends each app's identity and
 * version. handleResponse appends an AppTask for each returned row to args[0] and each not-found
 * package name to args[1]. The lists are never cleared here, so clearing is up to the caller;
 * SoftUpdateRequest runs one instance per page and merges the lists. saveCache is empty even
 * though isCacheEnabled returns true, so this request writes no cache entry of its own.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.util.BSDiff;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 软件更新请求
 *
 */
public class SoftUpdatePageRequest extends AppListRequest {
    public SoftUpdatePageRequest(Context context, String pushInfo) {
        super(context, pushInfo);
    }

    @Override
    public String getKey() {
        return "PAD_SOFT_UPDATE_PAGE";
    }
    
    @Override
    public int executeRequest(boolean forceNoCache){
        // forceNoCache is ignored. The network is always called with shouldCache() passed through,
        // and the result is kept in statusCode.
        statusCode = requestNetwork(shouldCache());
        return statusCode;   
    }

    @Override
    public JSONObject buildParams(JSONObject params, Object[] args)
            throws JSONException {
        // args[0] is a list of InstalledApp. Each entry is sent as [package, version code,
        // signature, version name, last modified in seconds]. For example, 1234567 ms is sent as
        // 1234.
        List packageList = (List)args[0];
        List appList = new ArrayList(packageList.size());
        for (InstalledApp info : (List<InstalledApp>) packageList) {
            JSONArray array = new JSONArray();
            array.put(info.getPackageName());
            array.put(info.getVersionCode());
            array.put(info.getSignature());
            array.put(info.getVersionName());
            array.put(info.getLastModified()/1000L);
            appList.add(array);
        }

        params.put("REQUIRE", 1);
        params.put("DATA", appList);
        // NATIVE_LOADED is 1 when BSDiff reports its native code as loaded, and 0 otherwise.
        params.put("NATIVE_LOADED", BSDiff.isLoaded() ? 1 : 0);
        return params;
    }
    @Override
    public int handleResponse(int statusCode, JSONObject data, Object[] args)
            throws JSONException {
        // Any non-null data makes the result 200 whatever the incoming statusCode. Null data
        // returns the status unchanged and adds nothing to either list.
        if (data != null) {
            List resultList = (List)args[0];
            List notFoundList = (List)args[1];
            String dataString = data.getString("DATA");
            if (!StringUtils.isEmpty((CharSequence) dataString)) {
                JSONArray jsonArray = new JSONArray(dataString);
                for (int k = 0; k < jsonArray.length(); k++) {
                    JSONArray dataArray = jsonArray.getJSONArray(k);

                    // Row columns are: 0 package, 1 id, 2 fees, 3 score, 4 version name, 5 size, 6
                    // name, 7 developer, 8 icon, 9 certification, 10 downloads, 11 URL, 12 version
                    // code, 13 publish time, 14 libs, 15 signature, 16 update text, 17 patch flag,
                    // 18 diff libs.
                    AppTask info = new AppTask();

                    String packageName = dataArray.optString(0);
                    info.setPackageName(packageName);
                    info.setId((long) dataArray.optInt(1));
                    info.setFees(dataArray.optString(2));
                    // Column 3 counts half steps, so 7 becomes a score of 3.5.
                    info.setScore(dataArray.optInt(3) * 0.5f);
                    info.setVersionName(dataArray.optString(4));
                    info.setSize(dataArray.optInt(5));
                    info.setName(dataArray.optString(6));

                    info.setDeveloper(dataArray.optString(7));
                    info.setIcon(dataArray.optString(8));
                    info.setCertificationStatus(dataArray.optInt(9));

                    info.setDownloadCount(dataArray.optInt(10));
                    info.setDownloadUrl(dataArray.optString(11)
                            .replace(" ", ""));
                    info.setVersionCode(dataArray.optInt(12));

                    // Column 13 is required. A missing publish time throws JSONException and stops
                    // the parse, and rows added before it stay in the list.
                    info.setPublishTime(dataArray.getString(13));

                    info.setRequiredLibs(dataArray.optJSONArray(14));

                    info.setSignature(dataArray.optString(15, ""));
                    info.setUpdateDescription(dataArray.optString(16, "")); // update description
                    // Diff libraries from column 18 are read only when InstalledAppCache.canDiff
                    // returns true for this id and column 17 is 1. DiffUpdate is false in every
                    // branch.
                    if (InstalledAppCache.getInstance(context).canDiff(
                            info.getId())) {
                        boolean hasPatch = dataArray.optInt(17, 0) == 1;
                        info.setDiffUpdate(false);
                        if (hasPatch) {
                            info.setDiffLibs(parseTriples(dataArray.optJSONArray(18)));
                        } else {
                            info.setDiffLibs((String[][])null);
                        }
                    } else {
                        info.setDiffUpdate(false);
                    }
                    info.setPushInfo(getPushInfo());
                    
                    resultList.add(info);
                }
            }
            // DATA_NOTFOUND is optional. When present, it is the text of a JSON array of package
            // names.
            String dataNotFound = data.optString("DATA_NOTFOUND");
            if (!StringUtils.isEmpty((CharSequence) dataNotFound)) {
                JSONArray notFoundArray = new JSONArray(dataNotFound);
                for (int i = 0; i < notFoundArray.length(); i++) {
                    notFoundList.add(notFoundArray.optString(i));
                }
            }
            statusCode = 200;
        }
        return statusCode;
    }
    @Override
    public JSONObject buildRequestJson() {
        return super.buildRequestJson();
    }
    @Override
    public boolean isCacheEnabled() {
        return true;
    }
    @Override
    public boolean needsRefresh() {
        return false;
    }
    @Override
    protected void saveCache(int code, String responseString) {};  
    
    /**
     * Turns [[a,b,c], ...] into rows of three strings, with missing entries becoming "". A row
     * that is not an array is logged and stops the loop, leaving that row and all later rows null.
     * Null input returns null. For example, [["x","y","z"], 5] gives {{"x","y","z"}, null}.
     */
    private String[][] parseTriples(JSONArray jsonarray) {
        if (jsonarray != null) {
            int size = jsonarray.length();
            String strings[][] = new String[size][];
            int k = 0;
            do {
                if (k >= size) break;
                try {
                    JSONArray jsonarray1 = jsonarray.getJSONArray(k);
                    strings[k] = (new String[] {
                            jsonarray1.optString(0), jsonarray1.optString(1), jsonarray1.optString(2)
                    });
                } catch (JSONException jsonexception) {
                    Logger.logException(jsonexception);
                    break;
                }
                k++;
            } while (true);
            return strings;
        }
        return (String[][])null;
    }
}
