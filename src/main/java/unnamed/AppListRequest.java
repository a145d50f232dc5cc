/*
 * Fetches one page of apps and turns each row of the response into an AppInfo. buildParams sends
 * the start index and page size. handleResponse replaces the contents of the caller's list with
 * the parsed rows. parseAppAs maps fixed column positions onto setters and is also public and
 * static for other requests. Only the page that starts at index 0 may be cached.
 */
package unnamed;

import android.content.Context;

import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for paged app lists. buildParams takes args [start index, page size], and handleResponse takes
 * args[0] as the output list.
 */
public abstract class AppListRequest extends BaseRequest {
    public AppListRequest(Context context) {
        super(context);
    }
    public AppListRequest(Context context, String pushInfo) {
        super(context, pushInfo);
    }

    @Override
    protected JSONObject buildParams(JSONObject params, Object[] args)
            throws JSONException {
        params.put("LIST_INDEX_START", args[0]);
        params.put("LIST_INDEX_SIZE", args[1]);
        return params;
    }

    @Override
    protected int handleResponse(int statusCode, JSONObject data, Object[] args)
            throws JSONException {
        // Null data leaves the caller's list as it was. Otherwise the list is cleared first, so it
        // holds only this page, and an empty DATA string leaves it empty.
        if (data != null) {
            @SuppressWarnings("unchecked")
            List<AppInfo> list = (List<AppInfo>)args[0];
            list.clear();
            String dataString = data.getString("DATA");
            if (!StringUtils.isEmpty((CharSequence) dataString)) {
                JSONArray array = new JSONArray(dataString);
                for (int i = 0; i < array.length(); i++) { // row
                    JSONArray item = array.getJSONArray(i);
                    list.add(parseAppItem(item));
                }
            }
        }
        return statusCode;
    }

    public static AppInfo parseApp(JSONArray item)
            throws JSONException {
        return parseAppAs(item, AppInfo.class);
    }

    /**
     * Creates an instance of type through its no-argument constructor and fills it by column
     * index. Columns 1, 2, 3, 5, 7 and 16 are read with get methods and throw JSONException when
     * absent; the other columns fall back to defaults. If the instance cannot be created, the
     * error is logged and null is returned.
     */
    public static AppInfo parseAppAs(JSONArray item, Class type)
            throws JSONException {
        AppInfo app = null;
        try {
            app = (AppInfo) type.newInstance();

            app.setId(item.optLong(0));
            app.setPackageName(item.getString(7));

            String icon = item.getString(1);
            // The icon is set only for a non-empty string, so an empty column keeps whatever icon
            // the instance already had.
            if (!StringUtils.isEmpty((CharSequence) icon)) app.setIcon(icon);
            app.setName(item.getString(2));
            app.setStar(item.getString(3));
            app.setCommentCount(item.optString(4));
            app.setDeveloper(item.getString(5));

            app.setCertificationStatus(item.optInt(8));
            app.setSize(item.optInt(9));
            app.setDownloadCount(item.optInt(10));
            app.setDownloadRegion(item.optString(11));
            // Spaces are stripped from the URL, so "a b.apk" becomes "ab.apk".
            app.setDownloadUrl(item.optString(12)
                    .replace(" ", ""));
            app.setVersionCode(item.optInt(13));
            // A missing column 14 falls back to the version code as text; for example, version
            // code 57 gives "57".
            app.setVersionName(item.optString(14, String.valueOf(app.getVersionCode())));
            app.setPublishTime(item.optString(15, null)); // date
            app.setRequiredLibs(item.getJSONArray(16));
            app.setProductStatus(item.optInt(17));
            app.setCornerIcon(item.optString(18)); // corner icon
            app.setSignature(item.optString(19, "")); // signature
            app.setOfficial(item.optInt(20, 0) == 1); // official status;
            app.setOfficialIcon(item.optString(21)); // official icon
            app.setAppType(toAppType(item.optInt(22))); // app type
            app.setBriefDescription(item.optString(23)); // brief description
            app.setFeatured(item.optInt(24, 0) == 1);
            app.setRemark(item.optString(25));
        } catch (InstantiationException e) {
            Logger.logException(e);
        } catch (IllegalAccessException e) {
            Logger.logException(e);
        }

        return app;
    }

    protected AppInfo parseAppItem(JSONArray item)
            throws JSONException {
        return parseAppAs(item, AppInfo.class);
    }

    @Override
    protected boolean isCacheEnabled() {
        // Only the first page is cached, so requestParams[0] equal to 0 returns true. A first
        // param that is not an Integer throws ClassCastException, and the base class decides
        // instead.
        try {
            if (requestParams != null
                    && requestParams.length > 0
                    && (Integer)requestParams[0] == 0) {
                return true;
            }
        } catch (ClassCastException e) {
            return super.isCacheEnabled();
        }
        return false;
    }

    @Override
    protected boolean needsRefresh() {
        return true;
    }

    static Random random = new Random();

    /**
     * Column values are mapped as 3 to 1 and everything else to 0, so 5 gives 0.
     */
    public static int toAppType(int type) {
        switch (type) {
            case 3:
                return 1;

            default:
                return 0;
        }
    }

}
