/*
 * Screens the feedback dialog can show; the controller keeps the active one in currentMode.
 */
package unnamed;

public enum FeedbackMode {

	NEW_MASSAGE_ALERT, NEW_FEEDBACK, FEEDBACK_LIST, FEEDBACK_DETAIL;

	public static FeedbackMode[] copyValues() {
		return (FeedbackMode[])FeedbackMode.values().clone();
	}
}
