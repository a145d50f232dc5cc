/*
 * Drives the feedback dialog opened from the main screen's first menu item under Robolectric: the
 * new-feedback form and its input checks, the list of the user's threads, a single thread with its
 * reply box, deleting a thread locally, and the alert for a new reply. The UI is checked through
 * the texts found in the dialog's views, and the network side through the requests the shared
 * server object records and the threads it holds. openNewFeedback, openList and openThread are
 * used in that order. The list and the thread load asynchronously and are found only once shown.
 * textsWithRows and find walk view trees.
 */
package anzhi.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppEntry;
import unnamed.BaseDialog;
import unnamed.FeedbackCache;
import unnamed.FeedbackDetailAdapter;
import unnamed.FeedbackListAdapter;

/** New feedback, my feedback list with the new-reply alert, a thread and its reply. */
public class FeedbackTest extends MenuTestCase {
    /**
     * Both are the dialog's generic button ids. MY_FEEDBACK switches between the form and the
     * thread list, which deletingAThreadIsLocalOnly relies on when it taps it twice.
     */
    private static final int SUBMIT = android.R.id.button1;
    private static final int MY_FEEDBACK = android.R.id.button3;

    /**
     * The submitted form reaches the server with its fields. After the main screen starts again,
     * the thread is listed and a receipt request naming its id is sent.
     */
    @Test
    public void sentFeedbackReachesTheStandInAndShowsInTheList() throws Exception {
        BaseDialog dialog = openNewFeedback();
        type(dialog, R.id.new_feedback_contact, "reader@example.com");
        type(dialog, R.id.new_feedback_content, "Search forgets my keyword");
        dialog.findViewById(R.id.new_feedback_type_layout).performClick();
        ((ListView) dialog.findViewById(R.id.feedback_type_list)).performItemClick(null, 1, 1);
        tapForToast(dialog, SUBMIT, R.string.feedback_new_successful_toast);
        // The thread just submitted is taken to be the last one the server holds.
        JSONObject sent = server.threads().get(server.threads().size() - 1);
        assertEquals("Search forgets my keyword", sent.getString("main"));
        assertEquals(2, sent.getInt("kind"));
        assertEquals("reader@example.com", sent.getString("contact"));
        waitFor("form closed", () -> !dialog.isShowing());

        // A fresh main screen. openNewFeedback dismisses the new-reply alert first if it came up
        // on resume.
        startMain();
        BaseDialog again = openNewFeedback();
        again.findViewById(MY_FEEDBACK).performClick();
        assertTrue(textsWithRows(openList(again)).contains("Search forgets my keyword"));
        String id = sent.getString("id");
        // Polled rather than asserted at once, since the receipt is not sent in step with the
        // click. The id is matched anywhere in the text of the recorded receipt requests.
        waitFor("receipt", () -> server.received("PAD_MESSAGE_RECEIPT").toString().contains(id));
    }

    @Test
    public void newFeedbackChecksContactAndText() {
        // The checks run in order: empty contact, contact format, empty content. Each tap must
        // show the next toast. The count taken here proves that none of the taps sent a
        // PAD_FEEDBACK request.
        int sent = server.received("PAD_FEEDBACK").size();
        BaseDialog dialog = openNewFeedback();
        tapForToast(dialog, SUBMIT, R.string.feedback_new_contact_empty_toast);
        type(dialog, R.id.new_feedback_contact, "reader at example");
        tapForToast(dialog, SUBMIT, R.string.feedback_new_contact_format_error_toast);
        type(dialog, R.id.new_feedback_contact, "13800000000");
        tapForToast(dialog, SUBMIT, R.string.feedback_new_content_toast);
        assertEquals(sent, server.received("PAD_FEEDBACK").size());
    }

    @Test
    public void newReplyAlertLeadsToTheThreadWhereAReplyIsAdded() throws Exception {
        BaseDialog dialog = replyAlert("M2", "A dark theme is planned");
        // The alert text is formatted with the cache's total, so the expected string comes from
        // the same cache the app reads.
        String alert = main.getString(R.string.feedback_new_massage_alert, FeedbackCache.getInstance(main).getTotal());
        waitFor("alert", () -> dialog.isShowing() && textsWithRows(dialog.getWindow().getDecorView()).contains(alert));
        dialog.findViewById(SUBMIT).performClick();
        // The positive button led to the list. openThread taps the M2 row and waits until that
        // thread's rows exist.
        ListView thread = openThread(dialog, "M2");
        assertTrue(textsWithRows(thread).contains("A dark theme for the market would be nice."));
        assertTrue(textsWithRows(thread).contains("A dark theme is planned"));

        // find returns the first shown EditText. This relies on the form's fields being hidden
        // while the thread is open.
        EditText input = find(dialog.getWindow().getDecorView(), EditText.class, null);
        input.setText("Thank you");
        commit(dialog).performClick();
        // Both the new row and the cleared input are awaited, because the reply is shown only
        // after the app has handled it.
        waitFor("reply shown", () -> textsWithRows(thread).contains("Thank you") && input.getText().length() == 0);
        // The test expects M2 at index 1 of the server's threads, with the reply appended to its
        // entries.
        assertTrue(server.threads().get(1).getJSONArray("entries").toString().contains("Thank you"));
    }

    @Test
    public void titleIconSwitchesFormAndListAndTheAlertsSecondButtonClosesIt() throws Exception {
        BaseDialog dialog = replyAlert("M1", "Fixed in the next version");
        waitFor("alert", dialog::isShowing);
        // The bar shows two buttons: the positive one and, after the hidden negative one, the secondary.
        View second = ((ViewGroup) dialog.findViewById(R.id.dlg_button_bar)).getChildAt(2);
        assertTrue(second.isShown());
        second.performClick();
        waitFor("alert closed", () -> !dialog.isShowing());

        // The test keeps using the earlier dialog reference, so it expects the menu to show the
        // feedback page in that same dialog.
        tapMenu(0);
        View icon = dialog.getContentView().getTitleAction();
        assertTrue(icon.isShown());
        // The first tap shows the list, which openList waits for. The second tap brings back the
        // form, whose contact field must then be shown.
        icon.performClick();
        openList(dialog);
        icon.performClick();
        assertTrue(dialog.findViewById(R.id.new_feedback_contact).isShown());
    }

    /** The stand-in answers the thread; the main screen's dialog then alerts of the new reply. */
    private BaseDialog replyAlert(String thread, String answer) throws Exception {
        // The answer is set before the main screen starts, so the reply already exists when the
        // app looks for new replies.
        server.answer(thread, answer);
        startMain();
        // If no alert came up on this start, a pause and resume lets the app check again.
        if (!main.getPageHelper().isDialogShowing()) {
            // The alert shows the next time an action-bar screen resumes.
            mainController.pause().resume();
        }
        // Returned whether or not it is showing yet; callers wait for isShowing themselves.
        return main.getPageHelper().getDialog();
    }

    @Test
    public void deletingAThreadIsLocalOnly() {
        // Deleting must leave the server's thread count unchanged.
        int threads = server.threads().size();
        BaseDialog dialog = openNewFeedback();
        dialog.findViewById(MY_FEEDBACK).performClick();
        ListView list = openList(dialog);
        // Each AppEntry's package name holds the thread id. The matching row's view is built
        // through the adapter so that its delete area can be clicked even if it is not laid out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof AppEntry && "M2".equals(((AppEntry) item).getPackageName())) {
                list.getAdapter().getView(i, null, list).findViewById(R.id.message_del_lay).performClick();
            }
        }
        // The deleted thread's text must leave the list without any request to the server.
        waitFor("thread gone", () -> !textsWithRows(list).contains("Please add a dark theme"));
        assertEquals(threads, server.threads().size());
        dialog.findViewById(MY_FEEDBACK).performClick(); // the new-feedback form
        dialog.findViewById(MY_FEEDBACK).performClick(); // the list again, from the cache
        // Another thread's text is awaited first, so the negative check below runs on a loaded
        // list.
        waitFor("list reloaded", () -> textsWithRows(openList(dialog)).contains("Download stops at 90%"));
        assertTrue(!textsWithRows(openList(dialog)).contains("Please add a dark theme"));
    }

    @Test
    public void emptyReplyIsRefused() {
        // Tapping commit with an empty reply box must show the empty-content toast and add no
        // PAD_MESSAGE_REPLY request.
        int sent = server.received("PAD_MESSAGE_REPLY").size();
        BaseDialog dialog = openNewFeedback();
        dialog.findViewById(MY_FEEDBACK).performClick();
        openThread(dialog, "M1");
        // Cleared so that the toast awaited below can only come from this tap.
        ShadowToast.reset();
        commit(dialog).performClick();
        String want = main.getString(R.string.feedback_new_content_toast);
        waitFor("toast " + want, () -> want.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(sent, server.received("PAD_MESSAGE_REPLY").size());
    }

    /**
     * Returns the dialog shown by the first menu item. If the new-reply alert was up, it is
     * dismissed first so that getDialog returns the new page.
     */
    private BaseDialog openNewFeedback() {
        if (main.getPageHelper().isDialogShowing()) {
            // The new-reply alert came up as the main screen resumed: "Later".
            main.getPageHelper().getDialog().findViewById(android.R.id.button2).performClick();
            // Runs the main looper's pending work, so the dismissal has taken effect before the
            // menu is tapped.
            shadowOf(Looper.getMainLooper()).idle();
        }
        tapMenu(0);
        BaseDialog dialog = main.getPageHelper().getDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private TextView commit(BaseDialog dialog) {
        // The send view has no id used here; it is found by its label text.
        return find(dialog.getWindow().getDecorView(), TextView.class, main.getString(R.string.feedback_detail_commit));
    }

    /** The list of threads, once its page has loaded. */
    private static ListView openList(BaseDialog dialog) {
        // A one-element array lets the lambda keep the view found. waitFor repeats the search
        // until it is non-null.
        ListView[] list = new ListView[1];
        waitFor("feedback list", () -> (list[0] = find(dialog.getWindow().getDecorView(), ListView.class,
                FeedbackListAdapter.class)) != null);
        return list[0];
    }

    /** Taps the thread in the list and returns its rows once they have loaded. */
    private static ListView openThread(BaseDialog dialog, String id) {
        ListView list = openList(dialog);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof AppEntry && id.equals(((AppEntry) item).getPackageName())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        ListView[] rows = new ListView[1];
        // A count above zero means the thread's entries have arrived, not just its adapter.
        waitFor("thread " + id, () -> (rows[0] = find(dialog.getWindow().getDecorView(), ListView.class,
                FeedbackDetailAdapter.class)) != null && rows[0].getAdapter().getCount() > 0);
        return rows[0];
    }

    /** The texts a view shows; for a list, those of every row its adapter makes. */
    private static List<String> textsWithRows(View view) {
        List<String> out = new ArrayList<String>();
        // EditText and Button are TextViews, so their texts are collected too. Hidden views are
        // included, because nothing here checks isShown.
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ListView) {
            ListView list = (ListView) view;
            // ListView is tested before ViewGroup because its children are only the laid-out rows.
            // Building each row with getView(i, null, list) covers every adapter item, scrolled or
            // not.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                out.addAll(textsWithRows(list.getAdapter().getView(i, null, list)));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(textsWithRows(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The first shown view of the type with the given text, or whose adapter is of the given type (any if null). */
    private static <T extends View> T find(View view, Class<T> type, Object which) {
        // A hidden view ends the search of its whole subtree.
        if (!view.isShown()) {
            return null;
        }
        // A non-null which is compared as text for a TextView and used as a Class for a ListView.
        // For a ListView it must therefore be a Class.
        if (type.isInstance(view) && (which == null
                || view instanceof TextView && which.equals(((TextView) view).getText().toString())
                || view instanceof ListView && ((Class<?>) which).isInstance(((ListView) view).getAdapter()))) {
            return type.cast(view);
        }
        // The search is depth-first with children in order, so the first match in that order wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, which);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
