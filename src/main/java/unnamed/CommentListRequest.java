/*
 * Fetches one page of an app's comments and fills holders the caller supplies. buildParams copies
 * the four request args into the JSON body. handleResponse turns the DATA rows into ScoredItem
 * objects in the list at args[0] and the score fields into the CommentSummary at args[1]. Only the
 * page that starts at 0 is cached, under a key per package name.
 */
package unnamed;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of an app's comments with the score summary. Params: [app id, start, size, package
 * name]; response params: [List of ScoredItem, CommentSummary, start]. The first page is cached per
 * package, in the file CommentsCacheSaver also writes.
 */
public class CommentListRequest extends BaseRequest {

    public CommentListRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "PAD_COMMENTS_LIST";
    }

    @Override
    protected boolean isCacheEnabled() {
        // Caching applies only when the start index is an Integer equal to 0; a page starting at
        // 20, or a start passed as a Long, is not cached.
        return Integer.valueOf(0).equals(requestParams[1]);
    }

    @Override
    protected String getCacheKey(Object... params) {
        // params[3] is the package name, so each app gets its own entry, e.g.
        // PAD_COMMENTS_LIST_com.example.app.
        return getKey() + "_" + params[3];
    }

    @Override
    protected JSONObject buildParams(JSONObject params, Object[] args)
            throws JSONException {
        params.put("ID", args[0]);
        params.put("LIST_INDEX_START", args[1]);
        params.put("LIST_INDEX_SIZE", args[2]);
        params.put("PACKAGE_NAME", args[3]);
        return params;
    }

    @Override
    protected int handleResponse(int statusCode, JSONObject data, Object[] args)
            throws JSONException {
        if (data != null) {
            @SuppressWarnings("unchecked")
            List<ScoredItem> list = (List<ScoredItem>) args[0];
            // The list is emptied before filling, so it ends up holding only this page; when data
            // is null it keeps its old contents.
            list.clear();
            // Rows: [id, rating in half points, user, time, content, app version].
            Object rows = data.opt("DATA");
            // DATA may arrive as an array or as a string holding one; a missing key parses "[]"
            // and yields no rows.
            JSONArray array = rows instanceof JSONArray ? (JSONArray) rows : new JSONArray(data.optString("DATA", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONArray row = array.getJSONArray(i);
                ScoredItem item = new ScoredItem();
                item.setId(row.optLong(0));
                item.setRatingFromText(row.optString(1));
                item.setVersion(row.optString(2));
                item.setUrl(row.optString(3));
                item.setName(row.optString(4));
                item.setDescription(row.optString(5));
                list.add(item);
            }
            CommentSummary summary = (CommentSummary) args[1];
            summary.setAverageFromString(String.valueOf(data.optInt("AVERAGE_SCORE")));
            summary.setScoreCount(data.optInt("SCORE_NUMS"));
            JSONArray stars = data.optJSONArray("STARS");
            int[] counts = new int[5];
            // A missing STARS array, or one shorter than five, leaves the remaining counts at 0.
            for (int i = 0; stars != null && i < 5; i++) {
                counts[i] = stars.optInt(i);
            }
            summary.setStarCounts(counts);
        }
        return statusCode;
    }
}
