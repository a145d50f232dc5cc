/*
 * Fetches one page of backup recommendations for a package and appends them to a list shared with
 * the MaybeLikeLoader that started the chain. buildParams opens the file cache for that loader's
 * current page and sends the TIMESTAMP stored in it. handleResponse adds rows from the reply, or
 * from the cache on 304, and advances the loader's page count. While the list is below the
 * configured minimum it chains a request for the next page, and it rewrites the page's cache file.
 * The loader passed in params[3] serves as the page counter for the whole chain.
 */
package unnamed;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaybeLikeBackupLoader extends BaseRequest {
    private JSONObject cachedJson;
    private RequestResult cache;
    private InstalledAppCache downloadFilter;
    private Context context4;
    private MaybeLikeLoader maybeLikePage;
    private String packageName;
    private ConfigManager settings;

    public MaybeLikeBackupLoader(Context context) {
        super(context);
        downloadFilter = InstalledAppCache.getInstance(context);
        context4 = context;
        settings = ConfigManager.getInstance(context);

    }

    @Override
    public String getKey() {
        return "MAYBE_LIKE_BACK_UP";
    }

    @Override
    protected JSONObject buildParams(JSONObject obj, Object[] params)
            throws JSONException {
        // params must hold the package name, start index, page size and the MaybeLikeLoader, in
        // that order. maybeLikePage is set before loadCache because the cache file name uses its
        // page index.
        packageName = (String) params[0];
        obj.put("PACKAGE_NAME", packageName);
        obj.put("LIST_INDEX_START", params[1]);
        obj.put("LIST_INDEX_SIZE", params[2]);
        maybeLikePage = (MaybeLikeLoader) params[3];
        cachedJson = loadCache();
        // With no cache, TIMESTAMP 0 is sent. Otherwise the TIMESTAMP field from the cached reply
        // body is sent, not the timestamp in the file header.
        if (null == cachedJson) {
            obj.put("TIMESTAMP", 0);
        } else {
            obj.put("TIMESTAMP", cachedJson.optLong("TIMESTAMP"));
        }

        return obj;
    }

    @Override
    protected int handleResponse(int code, JSONObject data, Object[] params)
            throws JSONException {
        // Only 200 and 304 are handled; any other code returns at once and leaves the list
        // untouched.
        if (code != 200 && code != 304) {
            return code;
        }
        int resultCode = code;
        @SuppressWarnings("unchecked")
        List<AppInfo> maybels = (List<AppInfo>) params[0];
        if (304 == resultCode) {
            // On 304 the items come from this page's cache file. The page count is not advanced
            // and no further page is requested.
            JSONObject json = loadCache();
            addItems(json, maybels);
            Logger.debug("read maybe like backup cache:" + json.toString());
        } else if (data != null) {
            // Captured before incrementPageCount so that the cache below is saved under the page
            // just fetched.
            int cachePageIndex = this.maybeLikePage.getPageIndex();
            if (200 == resultCode) {
                addItems(data, maybels);
                this.maybeLikePage.incrementPageCount();
            }
            // Example with page size 20: the first backup asks for start 0 at page 0. After its
            // 200 reply the page becomes 1, and if the list is still under the minimum, the next
            // request asks for start 20.
            if (200 == resultCode && maybels.size() < settings.getMaybeLikeMinCount()) {
                Logger.debug("request backup data,page=" + maybeLikePage.getPageIndex());
                MaybeLikeBackupLoader backup = new MaybeLikeBackupLoader(
                        this.context4);

                backup.setParams(packageName, maybeLikePage.getPageIndex()
                        * settings.getMaybeLikePageSize(), settings.getMaybeLikePageSize(), this.maybeLikePage);
                backup.setResponseParams(maybels).execute();
            }

            // 更新缓存
            if (null != cache) {
                // Rewrites the file named by the page index as it stood before the increment
                // above. The server TIMESTAMP becomes the header timestamp, with duration 0.
                cache.isReady();
                cache = null;
                cache = new FileCache(this.context4, getKey() + "_"
                        + cachePageIndex);
                cache.saveCache(data.optLong("TIMESTAMP"), 0, data.toString());
            }
        }

        return resultCode;
    }

    private void addItems(JSONObject data, List<AppInfo> maybels)
            throws JSONException {
        // getJSONArray throws JSONException when DATA_LIKE is missing. Once the list reaches 10
        // items, the remaining rows are skipped. Rows that parse to null, packages
        // InstalledAppCache reports as cached, and packages already in the list are also skipped.
        JSONArray ml = data.getJSONArray("DATA_LIKE");
        for (int i = 0; i < ml.length(); i++) {
            if (maybels.size() < 10) {
                JSONArray json = ml.getJSONArray(i);
                AppInfo info = parseItem(json);

                boolean isInclude = (null == info || downloadFilter.isCached(info.getPackageName())) ? true
                        : false;
                if (!isInclude) {
                    boolean isExist = false;
                    for (int j = 0; j < maybels.size(); j++) {
                        if (isSameItem(info, maybels.get(j))) {
                            isExist = true;
                            break;
                        }
                    }
                    if (!isExist) {
                        maybels.add(info);
                    }

                } else {
                    Logger.debug("user download backup filter:" + json.getString(2));
                }
            }
        }

    }

    /**
     * Opens the file MAYBE_LIKE_BACK_UP_<page index>, for example MAYBE_LIKE_BACK_UP_0, and keeps
     * it in cache for the rewrite in handleResponse. An absent or unreadable file gives null.
     */
    private JSONObject loadCache() throws JSONException {
        // 初始化缓存
        cache = new FileCache(this.context4, getKey() + "_"
                + maybeLikePage.getPageIndex());
        String jsonData = cache.getKey();
        JSONObject json = jsonData == null ? null : new JSONObject(jsonData);
        return json;
    }

    private boolean isSameItem(AppInfo old, AppInfo item) {
        return null != old && null != item && old.getPackageName().equals(item.getPackageName());
    }

    public static AppInfo parseItem(JSONArray rowData) throws JSONException {
        return parseItemAs(rowData, AppInfo.class);
    }

    /**
     * Maps row columns by position. Columns 7 (name), 1 (title, set only when non-empty), 2
     * (package), 3 (icon), 5 (download URL) and 16 (screenshots) are read with get methods, which
     * throw JSONException when absent; the other columns fall back to defaults. type needs an
     * accessible no-argument constructor; otherwise the error is logged and null is returned.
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
     * Server type 3 maps to 1. Every other value, including a missing column read as 0, maps to 0.
     */
    public static int toType(int i) {
        switch (i) {
            case 3:
                return 1;
            default:
                return 0;
        }
    }
}
