/*
 * Fetches the top search keywords, sending a TIMESTAMP taken from a single file cache. The
 * caller's string list is filled from a 200 reply, which is also saved to the cache, or from the
 * cached reply on 304.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopKeywordsLoader extends BaseRequest {

    private JSONObject cachedJson;
    private RequestResult cache;

    public TopKeywordsLoader(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "PAD_TOP_KEYWORDS";
    }

    private JSONObject loadCache() throws JSONException {
        // 1.初始化缓存
        cache = new FileCache(context, getKey());
        String jsonData = cache.getKey();
        // Empty or missing file content counts as no cache.
        JSONObject json = TextUtils.isEmpty(jsonData) ? null : new JSONObject(
                jsonData);
        return json;
    }

    @Override
    protected JSONObject buildParams(JSONObject obj, Object[] params)
            throws JSONException {
        cachedJson = loadCache();
        if (null != cachedJson) {
            obj.put("TIMESTAMP", cachedJson.optLong("TIMESTAMP"));
        } else {
            obj.put("TIMESTAMP", 0L);
        }
        return obj;
    }

    @Override
    protected int handleResponse(int code, JSONObject data, Object[] params)
            throws JSONException {
        // Without a target list the reply is ignored and the cache is left as it is.
        if (null == params[0])
            return code;

        int resultCode = code;
        @SuppressWarnings("unchecked")
        List<String> keywords = (List<String>) params[0];
        if (200 == resultCode && data != null) {
            addItems(data, keywords);
            // 更新缓存操作
            if (null != cache) {
                // The old file is deleted, and the new FileCache recreates it in saveCache with
                // the current time and a duration of 0 in its header.
                cache.isReady();
                cache = null;
                cache = new FileCache(context, getKey());
                cache.saveCache(System.currentTimeMillis(), 0, data.toString());
            }

        }
        if (304 == resultCode) {
            // The file is read twice: once to test for a cache and once for the items.
            if (null != loadCache()) {
                addItems(loadCache(), keywords);
            }
        }
        return resultCode;
    }

    private void addItems(JSONObject data, List<String> keywords)
            throws JSONException {
        // DATA is a JSON array held as a string. Its elements are appended in order, duplicates
        // included.
        String key = data.optString("DATA");
        if (!TextUtils.isEmpty(key)) {
            JSONArray top = new JSONArray(key);
            for (int i = 0; i < top.length(); i++) {
                keywords.add(top.optString(i));
            }
        }
    }
}
