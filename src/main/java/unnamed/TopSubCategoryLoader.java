/*
 * Requests a subcategory's top app list through AppListRequest, adding the subcategory ID and
 * caching per ID. Response handling and the cache switch are left to the parent.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class TopSubCategoryLoader extends AppListRequest {

    public TopSubCategoryLoader(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "PAD_TOP_SUB_CATEGORY";
    }

    @Override
    protected boolean isCacheEnabled() {
        return super.isCacheEnabled();
    }

    @Override
    protected JSONObject buildParams(JSONObject obj, Object[] params)
            throws JSONException {
        JSONObject jsonObject = super.buildParams(obj, params);
        // params[2] must be a String id. The same value names the cache; for example, id 7 gives
        // PAD_TOP_SUB_CATEGORY_7.
        jsonObject.put("ID", (String) params[2]);
        return jsonObject;
    }

    @Override
    protected int handleResponse(int code, JSONObject data, Object[] params)
            throws JSONException {
        return super.handleResponse(code, data, params);
    }

    @Override
    protected String getCacheKey(Object... params) {
        String id = (String) params[2];
        return getKey() + "_" + id;
    }

    @Override
    protected boolean needsRefresh() {
        return true;
    }
}
