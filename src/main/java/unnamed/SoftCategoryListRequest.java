/*
 * Fetches a page of categories of one type and parses each response row into a CategoryInfo.
 * Requests use protocol version 1, and results are always cacheable and always refreshed. The
 * cache key varies only by the first param, so pages of the same type share one key.
 */
package unnamed;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged list of categories. buildParams takes args [type, start, size], and handleResponse takes args[0]
 * as the output list.
 */
public class SoftCategoryListRequest extends BaseRequest {

    public SoftCategoryListRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "PAD_SOFT_CATEGORY_LIST";
    }
    
    @Override
    protected int getVersion() {
        return 1;
    }

    @Override
    protected JSONObject buildParams(JSONObject params, Object[] args)
            throws JSONException {
        params.put("TYPE", args[0]);
        params.put("LIST_INDEX_START", args[1]);
        params.put("LIST_INDEX_SIZE", args[2]);
        return params;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected int handleResponse(int statusCode, JSONObject data, Object[] args)
            throws JSONException {
        // Null data leaves the list alone. Otherwise the list is cleared and refilled, and every
        // row must be a JSON array or getJSONArray throws.
        if (data != null) {
            List<CategoryInfo> list = (List<CategoryInfo>)args[0];
            list.clear();
            String dataString = data.getString("DATA");
            if (!StringUtils.isEmpty((CharSequence) dataString)) {
                JSONArray array = new JSONArray(dataString);
                for (int i = 0; i < array.length(); i++) {
                    JSONArray item = array.getJSONArray(i);
                    CategoryInfo info = parseCategory(item);
                    list.add(info);
                }
            }
        }
        return statusCode;
    }
    

    @Override
    protected boolean isCacheEnabled() {
        return true;
    }

    /**
     * The row layout is [id, name, types, icon URL]. A missing name becomes "", and a missing or
     * non-array column 2 leaves the types unset. Each type is read as a string, so [1, "a"] gives
     * {"1", "a"}.
     */
    private CategoryInfo parseCategory(JSONArray item) {
        CategoryInfo category = new CategoryInfo();
        category.setId(item.optInt(0));
        category.setName(item.optString(1,""));
        category.setIconUrl(item.optString(3));
        JSONArray types = item.optJSONArray(2);
        if (types != null) {
            String[] list = new String[types.length()];
            for (int i = 0; i < list.length; i++) {
                list[i] = types.optString(i);
            }
            category.setTypes(list);
        }
        return category;
    }

    @Override
    protected String getCacheKey(Object... params) {
        // No separator is added, so a first param of 5 gives "PAD_SOFT_CATEGORY_LIST5".
        return getKey()+params[0];
    }
    

    @Override
    protected boolean needsRefresh() {
        return true;
    }
    
}
