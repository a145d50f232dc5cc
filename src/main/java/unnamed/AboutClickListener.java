/*
 * Turns taps on the about screen's entries into outside intents: the forum, site and market
 * entries open their view's text as a web address, and the email entry opens a mail composer.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import anzhi.pad.R;
import anzhi.pad.ui.ActionBarActivity;

public class AboutClickListener implements View.OnClickListener {

	private final ActionBarActivity activity;

	public AboutClickListener(ActionBarActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the tapped view's id; ids other than the four about entries fall through
		// to default and do nothing.
		switch(v.getId()) {
			case R.id.about_bbs :
				openWebUrl(ActionBarActivity.getAboutBbsText(activity));
				break;
			case R.id.about_web_url :
				openWebUrl(ActionBarActivity.getAboutWebUrlText(activity));
				break;
			case R.id.about_email : {
				if (ActionBarActivity.getAboutEmailText(activity) != null) {
					TextView email = ActionBarActivity.getAboutEmailText(activity);
					String url = email.getText().toString();
					if (!StringUtils.isEmpty((CharSequence) url)) {
						// The view text holds the address without a scheme, so "mailto:" is
						// prepended; null or empty text sends nothing.
						Uri uri = Uri.parse("mailto:" + url);
						Intent i = new Intent(Intent.ACTION_SENDTO, uri);
						try {
							activity.startActivity(i);
						} catch (ActivityNotFoundException e) {
							Logger.error(e);
							activity.showToast(R.string.search_criteria_soft_name,
									Toast.LENGTH_SHORT);
						}
					}
				}
			}
				break;
			case R.id.about_market :
				openWebUrl(ActionBarActivity.getAboutMarketText(activity));
				break;
			default :
				break;
		}
	}

	private void openWebUrl(TextView view) {
		if (view != null) {
			String url = view.getText().toString();
			if (!StringUtils.isEmpty((CharSequence) url)) {
				Uri uri = Uri.parse("http://" + url);
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				try {
					activity.startActivity(i);
				} catch (ActivityNotFoundException e) {
					Logger.error(e);
				}
			}
		}
	}

}
