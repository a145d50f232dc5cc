/*
 * Writes up to 20 of the owner's comments, with the rating summary, to a per-package FileCache as
 * one JSON string. It runs on SerialTaskExecutor after refreshCommentList puts a newly posted
 * comment at the top.
 */
package unnamed;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CommentsCacheSaver implements Runnable{
	final CommentsPage owner;

	CommentsCacheSaver(CommentsPage owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// saves the first comments of the list to the local cache
		FileCache cache = new FileCache(owner.getActivity(), "PAD_COMMENTS_LIST_" + owner.getData().getPackageName());	
		cache.getKey();
		
		try {
			JSONObject result = new JSONObject();
			result.put("KEY", "PAD_COMMENTS_LIST");
			JSONArray comments = new JSONArray();
			Iterator it = owner.comments.iterator();
			int count = 0;
			for (; it.hasNext(); ) {
				ScoredItem comment = (ScoredItem) it.next();
				comments.put(toJsonEntry(comment));
				count ++;
				// Only the first 20 entries are stored. This is the list head, so a newly posted
				// comment is included.
				if (count >= 20) {
					break;
				}
			}
			result.put("DATA", comments);
			result.put("EXPIRED_INTERVAL", cache.getDuration() / 1000);
			long expireTime = cache.getTimestamp();
			// The summary keeps half the parsed value, so doubling restores it. For example, 4.5
			// is stored as 9.0.
			result.put("AVERAGE_SCORE", owner.summary.getAverageScore() * 2);
			result.put("SCORE_NUMS", owner.summary.getScoreCount());

			JSONArray scores = new JSONArray();
			if (owner.summary.getStarCounts() == null) {
				// Missing star counts become five zeros. This also sets them on the shared
				// summary, so the loop below never sees null.
				owner.summary.setStarCounts(new int[5]);
			}
			for (int i = 0; i < 5; i ++) {
				scores.put(owner.summary.getStarCounts()[i]);
			}
			result.put("STARS", scores);
			cache.isReady();
			cache.saveCache(expireTime, cache.getDuration(), result.toString());

		} catch (JSONException e) {
			Logger.logException(e);
		}

		
	}

	protected JSONArray toJsonEntry(ScoredItem comment) {
		JSONArray entry = new JSONArray();
		entry.put(String.valueOf(comment.getId()));
		// The rating is stored doubled as a whole number, so 3 stars becomes "6".
		entry.put(String.valueOf((int) (comment.getRating() * 2)));
		entry.put(comment.getVersion());
		entry.put(comment.getUrl());
		entry.put(comment.getName());
		entry.put(comment.getDescription() == null ? "" : comment.getDescription());
		return entry;
	}
}
