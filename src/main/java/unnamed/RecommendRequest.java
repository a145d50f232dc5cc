/*
 * Loads recommended items under PAD_GET_RECOMMEND with no extra parameters. On status 200,
 * handleResponse clears the list in args[0], and parseRecommends fills it with one ItemInfo per
 * row of DATA, each built by parseSubject.
 */
package unnamed;

import android.content.Context;

import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendRequest extends BaseRequest {

    public RecommendRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "PAD_GET_RECOMMEND";
    }

    @Override
    protected JSONObject buildParams(JSONObject params, Object[] args) {
        return params;
    }

    @Override
    protected int handleResponse(int statusCode, JSONObject data, Object[] args) {
        if (statusCode == 200) {
            @SuppressWarnings("unchecked")
            List<ItemInfo> recommends = (List<ItemInfo>) args[0];
            recommends.clear();
            parseRecommends(recommends, data);
        }
        return statusCode;
    }

    /**
     * Rows are collected in a separate Vector and added only after all of them parse, so a
     * JSONException leaves the caller's list empty rather than half filled. The result is false in
     * that case and true otherwise.
     */
    private boolean parseRecommends(List<ItemInfo> recommends, JSONObject data) {
        boolean res = false;
        Vector<ItemInfo> recs = new Vector<ItemInfo>();
        try {
            String key = data.getString("KEY");
            if (!StringUtils.isEmpty(key)) {
                // Rows are read only when the reply echoes the request key; any other KEY leaves
                // the list empty but still returns true.
                if ("PAD_GET_RECOMMEND".equals(key)) {
                    String jsonGroups = data.getString("DATA");
                    if (!StringUtils.isEmpty(jsonGroups)) {
                        JSONArray objArray = new JSONArray(jsonGroups);
                        final int arrSize = objArray.length();
                        for (int i = 0; i < arrSize; i++) {
                            JSONArray obj = objArray.getJSONArray(i);
                            recs.add(parseSubject(obj));
                        }
                    }

                }
            }
        } catch (JSONException e) {
            Logger.log("Subject ERROR!", e.fillInStackTrace());
            return res;
        }

        if (recommends != null) {
            recommends.addAll(recs);
        }

        return true;
    }

    /**
     * Reads a row by position: 0 is the position, 1 the name, 2 the label and 3 the path. An empty
     * label or path is not set, so that field stays as a new ItemInfo has it.
     */
    public static ItemInfo parseSubject(JSONArray jsonItem) {
        ItemInfo subject = new ItemInfo();
        subject.setPosition(jsonItem.optInt(0));
        subject.setName(jsonItem.optString(1));
        String label = jsonItem.optString(2);
        if (!StringUtils.isEmpty(label)) {
            subject.setLabel(label);
        }
        String url = jsonItem.optString(3);
        if (!StringUtils.isEmpty(url)) {
            subject.setPath(url);
        }
        return subject;
    }
}
