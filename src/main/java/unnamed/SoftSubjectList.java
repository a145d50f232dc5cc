/*
 * Requests a page of software subjects by start index and size at request version 1, and replaces
 * the caller's MediaItem list with the parsed rows. needsRefresh returns true.
 */
package unnamed;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoftSubjectList extends BaseRequest {

    public SoftSubjectList(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "PAD_SOFT_SUBJECT";
    }

    @Override
    protected int getVersion() {
        return 1;
    }

    @Override
    protected JSONObject buildParams(JSONObject obj, Object[] params)
            throws JSONException {
        Integer start = (Integer) params[0];
        Integer size = (Integer) params[1];
        obj.put("LIST_INDEX_START", start);
        obj.put("LIST_INDEX_SIZE", size);
        return obj;
    }

    @Override
    protected int handleResponse(int code, JSONObject data, Object[] params)
            throws JSONException {
        int resultCode = code;
        if (data != null) {
            @SuppressWarnings("unchecked")
            List<MediaItem> subjects = (List<MediaItem>) params[0];
            subjects.clear();
            // DATA holds a JSON array as a string, which is parsed a second time below. getString
            // throws JSONException when DATA is absent, and an empty string leaves the list empty.
            String qdata = data.getString("DATA");
            if (!StringUtils.isEmpty(qdata)) {
                JSONArray jqdata = new JSONArray(qdata);
                for (int i = 0; i < jqdata.length(); ++i) {
                    JSONArray row = jqdata.getJSONArray(i);
                    MediaItem subject = parseRow(row);
                    subjects.add(subject);
                }
            }
        }
        return resultCode;
    }

    /**
     * Columns by position: 0 subtitle, 1 timestamp, 2 title, 3 width, 4 height, 5 url, 6 duration,
     * 7 type, 8 description. The opt getters default missing columns to empty or 0.
     */
    private MediaItem parseRow(JSONArray row) {
        MediaItem item = new MediaItem();
        item.setSubtitle(row.optString(0));
        item.setTimestamp(row.optLong(1));
        item.setTitle(row.optString(2));
        item.setWidth(row.optInt(3));
        item.setHeight(row.optInt(4));
        item.setUrl(row.optString(5));
        item.setDuration(row.optInt(6));
        item.setType(row.optInt(7));
        item.setDescription(row.optString(8));
        return item;
    }

    @Override
    protected boolean needsRefresh() {
        return true;
    }

}
