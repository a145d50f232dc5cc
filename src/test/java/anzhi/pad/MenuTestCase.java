package anzhi.pad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import anzhi.pad.ui.ActionBarActivity;
import anzhi.pad.ui.MainActivity;
import anzhi.pad.ui.SplashActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import unnamed.FeedbackCache;
import unnamed.FeedbackController;

/** Starts the app from its launcher activity and reaches the action bar's menu, as a user does. */
public abstract class MenuTestCase extends MarketTestCase {
    protected ActivityController<MainActivity> mainController;
    protected MainActivity main;

    /** Starts the app and waits until its start-up work has merged the feedback list. */
    @Before
    public void startMain() {
        int lists = server.received("PAD_MESSAGE_LIST").size();
        FeedbackController.setCurrentMode(null); // as in a new process
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        waitFor("main activity", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        mainController = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        main = mainController.get();
        waitFor("start-up message list", () -> server.received("PAD_MESSAGE_LIST").size() > lists);
        synchronized (FeedbackCache.lock) {
            // The start-up merge holds the lock from the request until the alert mode is set.
        }
    }

    /** Opens the overflow menu and taps the item of the given kind. */
    protected void tapMenu(int kind) {
        main.findViewById(R.id.ab_btn_menu).performClick();
        ListView list = (ListView) ActionBarActivity.getMenuLayout(main).getChildAt(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItemId(i) == kind) {
                list.getAdapter().getView(i, null, list).performClick();
            }
        }
    }

    protected static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    /** Taps a view of the dialog and waits for the toast it leads to. */
    protected void tapForToast(Dialog dialog, int id, int toastRes) {
        ShadowToast.reset();
        dialog.findViewById(id).performClick();
        String want = main.getString(toastRes);
        waitFor("toast " + want, () -> want.equals(ShadowToast.getTextOfLatestToast()));
    }
}
