/*
 * Lists earlier versions of an app under PAD_GET_HISTORY_VERSIONS, paged by a start index and a
 * page size. buildParams takes the app ID, start index and page size from args. handleResponse
 * replaces the contents of the list in args[0] with one AppInfo per row of DATA. Cached responses
 * are keyed by app ID, and needsRefresh returns true on every call.
 */
package unnamed;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryVersionsRequest extends BaseRequest {

    public HistoryVersionsRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "PAD_GET_HISTORY_VERSIONS";
    }

    @Override
    protected boolean isCacheEnabled() {
        // A ClassCastException from the Integer cast hands the decision to the base class.
        try {
            // only the first page (start index 0) is cached
            return requestParams != null && requestParams.length > 0 && (Integer) requestParams[1] == 0;
        } catch (ClassCastException e) {
            return super.isCacheEnabled();
        }
    }

    @Override
    protected boolean needsRefresh() {
        return true;
    }

    @Override
    protected String getCacheKey(Object... args) {
        // The key holds only args[0], the app ID, so every page of one app would share it; the
        // cache rule above limits caching to the first page.
        return getKey() + "_" + args[0];
    }

    @Override
    protected JSONObject buildParams(JSONObject params, Object[] args) throws JSONException {
        // args[0] must be a Long; the start index and size are put in unconverted.
        params.put("ID", (Long)args[0]);
        params.put("LIST_INDEX_START", args[1]);
        params.put("LIST_INDEX_SIZE", args[2]);
        return params;
    }

    @Override
    protected int handleResponse(int statusCode, JSONObject data, Object[] args) throws JSONException {
        // A null data leaves the list untouched. Otherwise the list is cleared first, so earlier
        // results are dropped even if parsing then fails.
        if (data != null) {
            @SuppressWarnings("unchecked")
            List<AppInfo> infos = (List<AppInfo>) args[0];
            infos.clear();

            JSONArray array = data.getJSONArray("DATA");
            if (args.length >= 2) {
                String tip = data.optString("TIP");
                ((String[]) args[1])[0] = tip;
            }

            final int size = array.length();
            for (int i = 0; i < size; i++) {
                // Each row is read by position. The ID at index 0 is required, since getLong
                // throws if it is missing; indexes 1 to 13 are optional and default to empty or 0.
                JSONArray rowData = array.getJSONArray(i);

                AppInfo info = new AppInfo();

                info.setId(rowData.getLong(0));
                info.setName(rowData.optString(1));
                info.setVersion(rowData.optString(2));
                info.setChangeLog(rowData.optString(3));
                info.setIconUrl(rowData.optString(4));
                info.setDownloadUrl(rowData.optString(5));
                info.setRating(rowData.optInt(6));
                info.setSize(rowData.optInt(7));
                info.setSdkVersion(rowData.optInt(8));
                // Every listed version is marked available, whatever the reply says.
                info.setAvailable(true);

                info.setScreenshots(rowData.optJSONArray(9));

                info.setPermissions(rowData.optString(10, ""));

                info.setDeveloper(rowData.optString(11));
                info.setCategory(mapType(rowData.optInt(12)));
                info.setRemark(rowData.optString(13));
                infos.add(info);
            }
        }
        return statusCode;
    }

    /**
     * Maps the category code: 3 gives 1, and any other value, including a missing field read as 0,
     * gives 0.
     */
    private int mapType(int type) {
        switch (type) {
            case 3:
                return 1;
            default:
                return 0;
        }
    }
}
