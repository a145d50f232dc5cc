/*
 * Requests the full app list of one software subject through AppListRequest. The request adds the
 * subject ID, paging, source position and a fixed TYPE of 1. The subject's header fields from the
 * reply are copied into a caller array, and each row also gets a subject note.
 */
package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoftSubjectAllList extends AppListRequest {
    private final String idKey = "ID";
    private final String typeKey = "TYPE";
    private final String viewCountKey = "VIEW_CNT";
    private final String updateTimeKey = "UPDATE_TIME";
    private final String subDesKey = "SUB_DES";
    private final String iconUrlKey = "ICON_URL";
    private final String titleKey = "TITLE";

    @Override
    public String getKey() {
        return "PAD_SOFT_SUBJECT_ALL_LIST";
    }

    public SoftSubjectAllList(Context context) {
        super(context);
    }

    @Override
    protected String getCacheKey(Object... params) {
        // The cache key is per subject id; for example, id 42 gives PAD_SOFT_SUBJECT_ALL_LIST_42.
        // params[2] must be a Long, or the cast throws.
        Long l = (Long) params[2];
        String cache = getKey() + "_" + l;
        return cache;
    }

    @Override
    protected JSONObject buildParams(JSONObject obj, Object[] params)
            throws JSONException {
        // Expects params as Integer start, Integer size, Long id and Integer source position.
        Integer start = (Integer) params[0];
        Integer size = (Integer) params[1];
        Long id = (Long) params[2];
        obj.put(idKey, id);
        obj.put("LIST_INDEX_START", start);
        obj.put("LIST_INDEX_SIZE", size);
        obj.put("SRC_POSITION", (Integer) params[3]);
        obj.put(typeKey, 1);
        return obj;
    }

    @Override
    protected int handleResponse(int code, JSONObject data, Object[] params)
            throws JSONException {

        int resultCode = super.handleResponse(code, data, params);
        if (null == data) {
            return resultCode;
        }
        // params[1] must be a String array of at least five slots: title, view count, update time,
        // description and icon URL. optString stores an empty string for a missing key.
        String[] result = (String[]) params[1];
        result[0] = data.optString(titleKey);
        result[1] = data.optString(viewCountKey);
        result[2] = data.optString(updateTimeKey);
        result[3] = data.optString(subDesKey);
        result[4] = data.optString(iconUrlKey);
        // With data present the request's own code is returned, not the parent's result
        return code;
    }

    @Override
    protected AppInfo parseAppItem(JSONArray rowData) throws JSONException {
        AppInfo appInfo = super.parseAppItem(rowData);
        // Column 23 becomes the subject note, added on top of the parent's parsing.
        appInfo.setSubjectNote(rowData.optString(23));
        return appInfo;
    }

    @Override
    protected boolean needsRefresh() {
        return true;
    }
}
