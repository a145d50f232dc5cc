/*
 * Loads the home page ad groups under PAD_HOME_EXTENT_AD with no extra parameters. On status 200,
 * each group object in DATA becomes a SelectableGroup appended to args[0], and a FILTER of 1 marks
 * the group featured. In featured groups, an app that InstalledAppCache reports as installed at a
 * matching version is replaced by null. Empty rows also become null, so each row keeps its slot.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeExtentAdRequest extends AppListRequest {
    public HomeExtentAdRequest(Context context) {
        super(context);
    }

    @Override
    protected JSONObject buildParams(JSONObject params, Object[] args) {
        return params;
    }

    @Override
    protected int handleResponse(int statusCode, JSONObject data, Object[] args) throws JSONException {
        if (statusCode == 200) {
            List<SelectableGroup> groups = (List<SelectableGroup>) args[0];

            String jsonGroups = data.getString("DATA");
            JSONArray jsonArray = new JSONArray(jsonGroups);

            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject jsonGroup = jsonArray.optJSONObject(i);
                if (jsonGroup != null) {
                    String groupName = jsonGroup.optString("ID");
                    boolean isFeatured = jsonGroup.optInt("FILTER") == 1;

                    JSONArray items = jsonGroup.optJSONArray("DATA");
                    List<AppInfo> apps = null;
                    // No row is dropped: positions in apps match positions in the reply, with null
                    // marking a gap. apps stays null only when the group has no items.
                    if (items.length() > 0) {
                        apps = new ArrayList<AppInfo>(items.length());
                        for (int j = 0; j < items.length(); ++j) {
                            JSONArray jsonItem = items.optJSONArray(j);
                            if (jsonItem != null && jsonItem.length() != 0) {
                                AppInfo app = parseAppItem(jsonItem);
                                // With FILTER 0 the installed check is skipped and every parsed
                                // app is kept.
                                if (isFeatured && InstalledAppCache.getInstance(context).matchesVersion(app.getPackageName(), app.getVersionCode(), true)) {
                                    apps.add(null);
                                    Logger.log("the featured app " + app.getTitle() + " is installed! replace with null.");
                                } else {
                                    apps.add(app);
                                }
                            } else {
                                apps.add(null);
                            }
                        }
                    }

                    SelectableGroup group = new SelectableGroup(groupName,
                            isFeatured, apps);
                    groups.add(group);
                }
            }
        }
        return statusCode;
    }

    @Override
    public String getKey() {
        return "PAD_HOME_EXTENT_AD";
    }
}
