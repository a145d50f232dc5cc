package unnamed;

/**
 * Score summary shown in the comment header and written to the comment cache.
 */
public class CommentSummary {

	/**
	 * average score
	 */
	private float averageScore;

	/**
	 * total # of scores
	 */
	private int scoreCount;

	/**
	 * counts per star rating, five entries
	 */
	int[] starCounts;

	/**
	 * Gets the averageScore field.
	 * 
	 * @return the averageScore
	 */
	public float getAverageScore() {
		return averageScore;
	}

	/**
	 * Sets the averageScore field from a count of half points.
	 * 
	 * @param averageScoreString the averageScore string to set
	 */
	public void setAverageFromString(String averageScoreString) {
		int avg = 0;
		if (!StringUtils.isEmpty(averageScoreString)) {
			try {
				avg = Integer.parseInt(averageScoreString);

			} catch (NumberFormatException e) {
				Logger.logException(e);
			}
		}
		// The input counts half points: "7" gives 3.5, and empty or unparsable input gives 0.
		averageScore = avg * 0.5f;
	}

	/**
	 * Gets the scoreCount field.
	 * 
	 * @return the scoreCount
	 */
	public int getScoreCount() {
		return scoreCount;
	}

	/**
	 * Sets the scoreCount field.
	 * 
	 * @param scoreCount the scoreCount to set
	 */
	public void setScoreCount(int scoreCount) {
		this.scoreCount = scoreCount;
	}

	/**
	 * Gets the starCounts field.
	 * 
	 * @return the starCounts
	 */
	public int[] getStarCounts() {
		return starCounts;
	}

	/**
	 * Sets the starCounts field.
	 * 
	 * @param starCounts the starCounts to set
	 */
	public void setStarCounts(int[] starCounts) {
		// Stored as given; the cache writer reads five entries.
		this.starCounts = starCounts;
	}
}
