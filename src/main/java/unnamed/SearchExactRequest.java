/*
 * Searches for an exact match and returns the matching apps as a page, reusing AppListRequest's
 * row parsing and list filling. buildParams takes [query, package name, start, size, condition,
 * adapter] plus an optional seventh id.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchExactRequest extends AppListRequest {

    public SearchExactRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "PAD_SEARCH_EXACT";
    }
    
    @Override
    protected boolean isCacheEnabled() {
    // Here the start index sits at requestParams[2] rather than [0], so only the page that starts
    // at 0 is cached. A non-Integer value defers to the base class.
    try {
        if (requestParams != null
                && requestParams.length > 0
                && (Integer)requestParams[2] == 0) {
            return true;
        }
    } catch (ClassCastException e) {
        return super.isCacheEnabled();
    }
    return false;
    }

    @Override
    protected String getCacheKey(Object... params) {
        // For example, params "maps" and "com.a" give "PAD_SEARCH_EXACT_maps_com.a".
        return getKey()+"_"+params[0]+"_"+params[1];
    }

    @Override
    protected JSONObject buildParams(JSONObject params, Object[] args)
            throws JSONException {
        params.put("SEARCH_QUERY", (String)args[0]);
        params.put("PACKAGE_NAME", args[1]);
        params.put("LIST_INDEX_START", (Integer)args[2]);
        params.put("LIST_INDEX_SIZE", (Integer)args[3]);
        params.put("QUERY_CONDITION", (String)args[4]);
        params.put("ADAPTER",(Integer)args[5]);
        if(args.length==7){
            params.put("ID", (Long)args[6]);
        }
        return params;
    }

    @Override
    protected int handleResponse(int statusCode, JSONObject data, Object[] args)
            throws JSONException {
        return super.handleResponse(statusCode, data, args);
    }
}
