/*
 * Requests app recommendations for a package and fills the caller's list with rows whose packages
 * InstalledAppCache does not report as cached. When fewer than the configured minimum remain, it
 * starts a MaybeLikeBackupLoader at start 0 that appends to the same list. The pageCount field is
 * the page counter that the backup chain reads through getPageIndex and advances through
 * incrementPageCount.
 */
package unnamed;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaybeLikeLoader extends BaseRequest {
    private InstalledAppCache downloadFilter;
    private Context context5;
    private String packageName;
    private Integer pageCount = new Integer(0);
    private ConfigManager settings;

    public MaybeLikeLoader(Context context) {
        super(context);
        downloadFilter = InstalledAppCache.getInstance(context);
        context5 = context;
        settings = ConfigManager.getInstance(context);
    }

    @Override
    public String getKey() {
        return "PAD_MAYBE_LIKE";
    }

    @Override
    protected boolean isCacheEnabled() {
        return true;
    }

    /**
     * Responses are cached per first argument; for example, abc gives PAD_MAYBE_LIKE_abc.
     */
    @Override
    protected String getCacheKey(Object... params) {
        return getKey() + "_" + params[0];
    }

    @Override
    protected JSONObject buildParams(JSONObject obj, Object[] params)
            throws JSONException {
        // The package name is kept so that a backup request can be sent for the same package.
        packageName = (String) params[0];
        obj.put("PACKAGE_NAME", packageName);
        return obj;
    }

    @Override
    protected int handleResponse(int code, JSONObject data, Object[] params)
            throws JSONException {
        int resultCode = code;

        if (data != null) {
            @SuppressWarnings("unchecked")
            List<AppInfo> maybels = (List<AppInfo>) params[0];
            // Cleared first, so each reply replaces earlier results instead of adding to them.
            maybels.clear();
            JSONArray ml = data.getJSONArray("DATA_LIKE");
            for (int i = 0; i < ml.length(); i++) {
                JSONArray json = ml.getJSONArray(i);
                AppInfo info = parseItem(json);
                // Rows that parse to null and packages that InstalledAppCache reports as cached
                // are dropped and only logged.
                boolean isInclude = (null == info || downloadFilter
                        .isCached(info.getPackageName())) ? true : false;
                if (!isInclude) {
                    maybels.add(info);
                    Logger.debug("maybe like:" + info.getName());
                } else {
                    Logger.debug("user download filter:" + json.getString(2));
                }
            }

            // Example: with a minimum of 6 and 4 usable rows, a backup is chained for start 0,
            // with the page size from ConfigManager and this loader as the page counter.
            if (maybels.size() < settings.getMaybeLikeMinCount()) {
                Logger.debug("maybe like not enough,request backup data.");
                MaybeLikeBackupLoader backup = new MaybeLikeBackupLoader(
                        this.context5);
                backup.setParams(packageName, 0, settings.getMaybeLikePageSize(), this);
                backup.setResponseParams(maybels).execute();

            }
            Logger.debug("user download total infos:" + maybels.size());

        }
        return resultCode;
    }

    @Override
    protected boolean needsRefresh() {
        return true;
    }

    public static AppInfo parseItem(JSONArray rowData) throws JSONException {
        return parseItemAs(rowData, AppInfo.class);
    }

    /**
     * Uses the same positional column mapping as the backup loader. Required columns read with get
     * methods throw JSONException when missing, while the others take defaults. Reflection
     * failures are logged and give null.
     */
    public static AppInfo parseItemAs(JSONArray rowData, Class type)
            throws JSONException {
        AppInfo appInfo = null;
        try {
            appInfo = (AppInfo) type.newInstance();
            appInfo.setId(rowData.optLong(0));
            appInfo.setName(rowData.getString(7));
            String title = rowData.getString(1);
            if (!StringUtils.isEmpty((CharSequence) title))
                appInfo.setTitle(title);
            appInfo.setPackageName(rowData.getString(2));
            appInfo.setIconUrl(rowData.getString(3));
            appInfo.setVersionName(rowData.optString(4));
            appInfo.setDownloadUrl(rowData.getString(5));
            appInfo.setVersionCode((int) rowData.optInt(8));
            appInfo.setDownloadCount(rowData.optInt(9));
            appInfo.setRating((int) rowData.optInt(10));
            appInfo.setCategoryName(rowData.optString(11));
            appInfo.setSizeText(rowData.optString(12).replace(" ", ""));
            appInfo.setSize(rowData.optInt(13));
            appInfo.setSizeLabel(rowData.optString(14, String.valueOf(appInfo.getSize())));
            appInfo.setSignature(rowData.optString(15, null));
            appInfo.setScreenshots(rowData.getJSONArray(16));
            appInfo.setSourceType(rowData.optInt(17));
            appInfo.setDescription(rowData.optString(18));
            appInfo.setUpdateInfo(rowData.optString(19, ""));
            appInfo.setOfficial(rowData.optInt(20, 0) == 1 ? true : false);
            appInfo.setChannel(rowData.optString(21));
            appInfo.setItemType(toType(rowData.optInt(22)));
            appInfo.setExtraInfo(rowData.optString(23));

        } catch (InstantiationException e) {
            Logger.error(e);
        } catch (IllegalAccessException e) {
            Logger.error(e);
        }
        return appInfo;
    }

    /**
     * 3 becomes 1; anything else becomes 0.
     */
    public static int toType(int i) {
        switch (i) {
            case 3:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Unboxes the current counter, which starts at 0 and rises only through incrementPageCount.
     */
    public int getPageIndex() {
        return pageCount;
    }

    /**
     * Called by MaybeLikeBackupLoader after each 200 reply, so the next backup's start index is
     * page index times page size.
     */
    public void incrementPageCount() {
        synchronized (pageCount) {
            pageCount++;
            Logger.debug("BackupPageCount:" + pageCount);
        }

    }
}
