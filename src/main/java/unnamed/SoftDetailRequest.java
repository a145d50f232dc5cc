/*
 * Loads the full details of one app into a caller-supplied AppInfo and the ad settings into a
 * StateHolder. The server id learned from a response is stored per package in InstalledAppCache.
 * isCacheEnabled looks that id up before each request, so a package with no stored id is not
 * cached and later calls are cached under its id. handleResponse also resolves each permission
 * name through the device PackageManager into labelled PermissionItem entries.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoftDetailRequest extends BaseRequest {
    /**
     * Holds the server id for the package in requestParams[1]. isCacheEnabled and handleResponse
     * set it, and getCacheKey reads it, so the key follows the most recent lookup.
     */
    private Long cachedId = null;

    public SoftDetailRequest(Context context, String pushInfo) {
        super(context, pushInfo);
    }

    @Override
    public String getKey() {
        return "PAD_SOFT_DETAIL";
    }

    @Override
    protected String getCacheKey(Object... params) {
        // For example, a stored id of 42 gives "PAD_SOFT_DETAIL_42".
        return getKey() + "_" + cachedId;
    }

    @Override
    protected boolean isCacheEnabled() {
        // This check also sets cachedId from the id stored for the package name in
        // requestParams[1]. Caching stays off until handleResponse has stored an id for that package.
        cachedId = InstalledAppCache.getInstance(context).getAppId((String)requestParams[1]);
        return cachedId != null;
    }

    @Override
    protected JSONObject buildParams(JSONObject params, Object[] args)
            throws JSONException {
        // A null, zero or negative id leaves ID out of the params, so PACKAGE_NAME is the only
        // identifier sent.
        if (args[0] != null && ((Long)args[0]) > 0) {
            params.put("ID", args[0]);
        }
        params.put("PACKAGE_NAME", args[1]);
        // REQUIRE_PERMISSION and SRC_POSITION are passed through unchanged from args[2] and
        // args[3].
        params.put("REQUIRE_PERMISSION", args[2]);
        params.put("SRC_POSITION", args[3]);
        return params;
    }

    @Override
    protected int getVersion() {
        return 1;
    }

    @Override
    protected JSONObject buildRequestJson() {
        return super.buildRequestJson();
    }

    @Override
    protected int handleResponse(int statusCode, JSONObject data, Object[] args)
            throws JSONException {
        // Status 410 and null data leave both outputs untouched. Keys read with get methods throw
        // JSONException when absent, and any fields filled before that stay in out. These keys are
        // the name, developer, star, region, fees, signature, history count, ID, thumbnail URLs,
        // PERMISSION_LIST and REQ_LIB.
        if (data != null && statusCode != 410) {
            AppInfo out = (AppInfo)args[0];
            out.setName(data.getString("SOFT_NAME"));
            out.setDeveloper(data.getString("DEVELOPER"));
            out.setPackageName(data.getString("PACKAGENAME"));
            out.setStar(data.getString("SOFT_STAR"));
            out.setDownloadRegion(data.getString("SOFT_DOWNLOAD_REGION"));
            if (!StringUtils.isEmpty((CharSequence) data.optString("ICON"))) {
                out.setIcon(data.optString("ICON"));
            }
            out.setCertificationStatus(data.optInt("CERTIFICATION_STATUS"));
            out.setDownloadUrl(data.optString("DOWNLOAD_URL")
                    .replace(" ", ""));
            out.setFees(data.getString("SOFT_FEES"));
            out.setSignature(data.getString("SIGNATURE"));
            out.setHistoryCount(data.getString("SOFT_HISTORY_COUNT"));
            // The id is written to InstalledAppCache only when it differs from cachedId, so
            // repeated responses with the same id do not rewrite it.
            if (cachedId == null || cachedId.longValue() != data.getLong("ID")) {
                cachedId = data.getLong("ID");
                InstalledAppCache.getInstance(context)
                        .setAppId((String)requestParams[1], cachedId.longValue());
            }
            // args[1] must be a StateHolder. It receives whether ads are shown and, as its count,
            // DISPLAY_AD_LOCATION.
            StateHolder adState = (StateHolder)args[1];
            adState.setEnabled(data.optBoolean("IS_DISPLAY_AD"));
            adState.setCount(data.optInt("DISPLAY_AD_LOCATION"));

            long id = data.optLong("ID", 0);
            // An ID of 0 keeps out's existing id.
            if(id!=0)out.setId(id);
            out.setPublishTime(data.optString("SOFT_PROMULGATE_TIME"));
            out.setVersionName(data.optString("SOFT_VERSION"));
            out.setSize(data.optInt("SOFT_SIZE"));
            out.setDescription(data.optString("SOFT_DESCRIBE"));
            out.setIconUrl(data.optString("SOFT_ICON_URL"));
            JSONArray jsonarray = data.optJSONArray("SOFT_SCREENSHOT_URL");
            // Screenshot URLs are replaced only when the array is present; otherwise out keeps its
            // previous list.
            if(jsonarray!=null){
                int len = jsonarray.length();
                List<String> screen_items = new ArrayList<String>();
                for(int i = 0; i < len; i++){
                    String screenshoton_url = jsonarray.optString(i);
                    screen_items.add(screenshoton_url);
                }
                out.setScreenshotUrls(screen_items);
            }
            JSONArray jsonarray1 = data.getJSONArray("SOFT_SCREENSHOT_THUMBNAIL_URL");
            if(jsonarray1!=null){
                int len = jsonarray1.length();
                List<String> thumb_items = new ArrayList<String>();
                for(int i = 0; i < len; i++){
                    String url = jsonarray1.optString(i);
                    thumb_items.add(url);
                }
                out.setScreenshotThumbnailUrls(thumb_items);
            }
            out.setCommentCount(data.optString("COMMENT_COUNT"));
            out.setVersionCode(data.optInt("SOFT_VERSION_CODE"));
            out.setProductStatus(data.optInt("PRODUCT_STATUS"));
            
            out.setCornerIcon(data.optString("CORNER_ICON"));
            
            JSONArray list = data.getJSONArray("PERMISSION_LIST");
            if (list != null) {
                PackageManager pm = context.getPackageManager();
                List<PermissionItem> items = new ArrayList<PermissionItem>();
                // Slot i is filled with name i only when that name has not been seen, so each
                // duplicate name is resolved once. Skipped slots stay null, and contains ignores
                // them.
                String[] permisssions = new String[list.length()];
                for (int i = 0; i < list.length(); i++) {
                    String name = list.optString(i);
                    if (!contains(permisssions,name)) {
                        permisssions[i] = name;
                        try {
                            // A permission or permission group unknown to this device throws
                            // NameNotFoundException. The error is logged and that permission is
                            // left out of the list.
                            PermissionInfo permInfo = pm.getPermissionInfo(name, 0);
                            PermissionGroupInfo groupInfo = pm.getPermissionGroupInfo(permInfo.group, 0);
                            PermissionItem item = new PermissionItem();
                            item.setName(permInfo.name);
                            item.setGroupLabel(groupInfo.loadLabel(pm).toString());
                            item.setLabel(permInfo.loadLabel(pm).toString());
                            item.setProtectionLevel(permInfo.protectionLevel);
                            items.add(item);
                        } catch (PackageManager.NameNotFoundException e) {
                            Logger.logWarning(e);
                        }
                    }
                }
                out.setPermissions(items);
            }
            out.setRequiredLibs(data.getJSONArray("REQ_LIB"));
            
            out.setOtherAppCount(data.optInt("OTHER_APP_COUNT"));
            out.setUpdateDescription(data.optString("UPDATE_DES"));
            out.setOfficial(data.optInt("OFFICIAL_STATUS",0)==1);
            out.setOfficialIcon(data.optString("OFFICIAL_ICON"));
            out.setAppType(toAppType(data.optInt("APP_TYPE")));
            out.setBriefDescription(data.optString("BRIEF_DESCRIPTION",""));
            out.setEbookCategoryName(data.optString("EBOOK_CATEGORY_NAME"));
            out.setEbookCharge(data.optInt("EBOOK_CHARGE"));
            out.setEbookChargeText(data.optString("EBOOK_CHARGE_TEXT"));
            // Each OSAE_INFO row is [title, description, link, type]. Rows that are not arrays are
            // skipped.
            JSONArray introInfos = data.optJSONArray("OSAE_INFO");
            if(introInfos!=null){
                List<IntroInfo> introInfoItems = new ArrayList<IntroInfo>();
                int len = introInfos.length();
                for(int i = 0; i< len ;i++){
                    JSONArray jsonarray2 = introInfos.optJSONArray(i);
                    if (jsonarray2!=null){
                        IntroInfo introitem = new IntroInfo();
                        introitem.setTitle(jsonarray2.optString(0));
                        introitem.setDescription(jsonarray2.optString(1));
                        introitem.setLink(jsonarray2.optString(2));
                        introitem.setType(jsonarray2.optInt(3));
                        introInfoItems.add(introitem);
                    }
                }
                out.setIntroInfos(introInfoItems);
                
            }
        }
        
        return statusCode;
    }
    
    /**
     * Uses the same mapping as AppListRequest.toAppType: 3 gives 1 and anything else gives 0.
     */
    protected int toAppType(int type) {
        switch (type) {
            case 3:
                return 1;

            default:
                return 0;
        }
    }
    
    /**
     * A linear scan that skips null slots; for example, {"a", null} searched for "a" gives true.
     */
    private boolean contains(String[] perms, String name) {
        boolean contain = false;
        for (int i = 0; i < perms.length; i++) {
            if (perms[i] != null && perms[i].equals(name)) {
                contain = true;
                break;
            }
        }
        return contain;
    }

    @Override
    protected boolean needsRefresh() {
        return true;
    }

}
