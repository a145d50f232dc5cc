/*
 * Loads the app list for one category, adding ID, ORDER and PUSH_INFO from args[2] through args[4]
 * to the parent's parameters. needsRefresh returns true on every call.
 */
package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//所有分类
public class SoftCategoryAllListRequest extends AppListRequest {
    public SoftCategoryAllListRequest(Context context) {
        super(context);
    }
    
    @Override
    public String getKey() {
        return "PAD_SOFT_CATEGORY_ALL_LIST";
    }

    @Override
    protected String getCacheKey(Object... args) {
        // Category 5 with order 1 caches under "PAD_SOFT_CATEGORY_ALL_LIST_5_1". PUSH_INFO is not
        // part of the key, so requests that differ only in it share one entry.
        return getKey() + "_" + args[2] + "_" + args[3];
    }

    @Override
	protected JSONObject buildParams(JSONObject json, Object[] args)
			throws JSONException {
    	json = super.buildParams(json, args);
		
    	json.put("ID", args[2]);
    	json.put("ORDER", args[3]);
        json.put("PUSH_INFO", args[4]);
        
    	return json;
	}

	@Override
    protected AppInfo parseAppItem(JSONArray ja) throws JSONException {
        AppInfo v = super.parseAppItem(ja);
    	
        return v;
    }

    @Override
    protected boolean needsRefresh() {
    	return true;
    }
}
