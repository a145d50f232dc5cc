/*
 * Loads extension groups under PAD_EXTENT_DEPOT. buildParams adds the AppListRequest parameters
 * and, when a third argument holds extension IDs, an EXT_IDS array. On status 200, handleResponse
 * parses DATA into SelectableGroup entries and appends them to the list in args[0], using the
 * parent's parseAppItem for each app row.
 */
package unnamed;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtentDepotRequest extends AppListRequest {
    public ExtentDepotRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "PAD_EXTENT_DEPOT";
    }

    @Override
    protected JSONObject buildParams(JSONObject params, Object[] args) throws JSONException {
        super.buildParams(params, args);
        // EXT_IDS is sent only with exactly three arguments and a non-empty array; a null or empty
        // array, or any other argument count, leaves it out.
        if (args.length == 3) {
            String[] exts = (String[]) args[2];
            if (exts != null && exts.length > 0) {
                JSONArray jsonArray = new JSONArray();
                for (String ext : exts) {
                    jsonArray.put(ext);
                }
                params.put("EXT_IDS", jsonArray);
            }
        }
        return params;
    }

    @Override
    protected int handleResponse(int statusCode, JSONObject data, Object[] args) throws JSONException {
        if (statusCode == 200) {
            List<SelectableGroup> groups = (List<SelectableGroup>) args[0];

            // DATA is read as a string and then parsed into an array of group objects.
            String jsonGroups = data.getString("DATA");
            JSONArray jsonArray = new JSONArray(jsonGroups);

            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject jsonGroup = jsonArray.optJSONObject(i);
                if (jsonGroup != null) {
                    String groupName = jsonGroup.optString("ID");

                    JSONArray items = jsonGroup.optJSONArray("DATA");
                    // apps stays null for a group with no items. Empty or non-array rows are
                    // skipped, so a group can end up with fewer apps than rows.
                    List<AppInfo> apps = null;
                    if (items.length() > 0) {
                        apps = new LinkedList<AppInfo>();
                        for (int j = 0; j < items.length(); ++j) {
                            JSONArray jsonItem = items.optJSONArray(j);
                            if (jsonItem != null && jsonItem.length() != 0) {
                                AppInfo app = parseAppItem(jsonItem);
                                apps.add(app);
                            }
                        }
                    }

                    // Groups from this request are never marked as featured.
                    SelectableGroup group = new SelectableGroup(groupName,
                            false, apps);
                    groups.add(group);
                }
            }
        }
        return statusCode;
    }
}
