/*
 * Runnable that writes the given title into the detail page's size text view and the subtitle into
 * its size title view.
 */
package unnamed;

import anzhi.pad.ui.AppDetailActivity;

public class TextUpdateTask implements Runnable {

	private final AppDetailActivity activity;
	private final CharSequence title;
	private final String subtitle;

	public TextUpdateTask(AppDetailActivity activity, CharSequence title, String subtitle) {
		this.activity = activity;
		this.title = title;
		this.subtitle = subtitle;
	}

	@Override
	public void run() {
		AppDetailActivity.getSizeText(activity).setText(title);
		AppDetailActivity.getSizeTitle(activity).setText(subtitle);
	}

}
