/*
 * Runs a fuzzy app search through the list request, never from cache. It adds the query from
 * args[2] and a fixed condition to the parent's parameters.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchFuzzyQueryRequest extends AppListRequest {
	public SearchFuzzyQueryRequest(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return "PAD_SEARCH_FUZZY_QUERY";
	}

	@Override
	protected boolean isCacheEnabled() {
		return false;
	}

	@Override
	protected JSONObject buildParams(JSONObject json, Object[] args)
			throws JSONException {
        json = super.buildParams(json, args);
        
        json.put("SEARCH_QUERY", args[2]);
		json.put("QUERY_CONDITION", "1234");
		
		return json;
	}
	

	@Override
	protected int handleResponse(int statusCode, JSONObject json, Object[] args)
			throws JSONException {
		int result = super.handleResponse(statusCode, json, args);
		// Only when there are exactly two arguments, the Boolean[] in args[1] gets true if
		// SEARCH_HAS_NO_RESULTS is 1. A missing value reads as 0 and gives false.
		if(json != null && args.length == 2){
			Boolean b = json.optInt("SEARCH_HAS_NO_RESULTS") == 1;
			Boolean[] brb = (Boolean[]) args[1];
			brb[0] = new Boolean(b);
		}
		return result;
	}
}
