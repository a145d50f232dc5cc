/*
 * Robolectric tests that drive the account dialog opened from menu item 1 against the server that
 * MenuTestCase provides. Each test types into the dialog's fields, taps the main button through
 * tapForToast with an expected string, and then checks the requests the server recorded.
 * Assertions therefore cover both what the form shows and what it sent, such as the resolution and
 * the session. The field helper reads private state by reflection, and AppDetailTest reuses it.
 */
package anzhi.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.CheckBox;

import anzhi.pad.ui.ActionBarActivity;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.BaseDialog;
import unnamed.ConfigManager;
import unnamed.LoginController;
import unnamed.RegisterRequest;

/** Log in, register, terms, recover password, from the action bar's menu. */
public class AccountTest extends MenuTestCase {
    /**
     * The platform's positive-button id, used here as the main button of the login, register and
     * recovery forms alike.
     */
    private static final int MAIN_BUTTON = android.R.id.button1;
    private BaseDialog dialog;

    /**
     * Runs before each test, so every test starts on a freshly shown login dialog, taken as the
     * latest dialog Robolectric recorded.
     */
    @Before
    public void openLogin() {
        tapMenu(1);
        dialog = (BaseDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void registerThenLogInAndTheNextRequestCarriesTheSession() throws Exception {
        dialog.findViewById(R.id.login_register_link).performClick();
        type(dialog, R.id.register_username, "reader1");
        type(dialog, R.id.register_password, "secret1");
        type(dialog, R.id.register_confirm_password, "secret1");
        type(dialog, R.id.register_email, "reader1@example.com");
        dialog.findViewById(R.id.register_terms_link).performClick();
        // Two reflective reads: first the activity's actionHelper, then that LoginController's
        // webView.
        WebView terms = (WebView) field(field(main, ActionBarActivity.class, "actionHelper"), LoginController.class, "webView");
        // The terms address is the API address with its /market/api path replaced by /page/terms.
        assertEquals(server.apiUrl().replace("/market/api", "/page/terms"), shadowOf(terms).getLastLoadedUrl());
        // The page reaches 100% (perhaps before the wait for it has begun, which resets the flag).
        waitFor("terms page", () -> {
            // Sent again on every poll, so a flag cleared when the wait begins is set once more.
            // The wait ends when the WebView has been placed in the layout.
            shadowOf(terms).getWebChromeClient().onProgressChanged(terms, 100);
            return terms.getParent() != null;
        });
        // Tapping the main button on the terms page returns to the form with the agreement box
        // ticked.
        dialog.findViewById(MAIN_BUTTON).performClick();
        assertTrue(((CheckBox) dialog.findViewById(R.id.register_terms)).isChecked());
        tapForToast(dialog, MAIN_BUTTON, R.string.register_toast_successful);
        assertEquals("reader1@example.com", server.accounts().get(0).getString("EMAIL"));
        // The resolution sent at registration, and later at login, must equal the one
        // ConfigManager reports for this device.
        String resolution = ConfigManager.getInstance(app).getResolution();
        assertEquals(resolution, server.received("PAD_REGISTER").get(0).getString("RESOLUTION"));
        waitFor("dialog closed", () -> !dialog.isShowing());

        // The second phase logs in with the account just created.
        tapMenu(1);
        type(dialog, R.id.login_username, "reader1");
        type(dialog, R.id.login_password, "secret1");
        tapForToast(dialog, MAIN_BUTTON, R.string.login_toast_successful);
        waitFor("dialog closed", () -> !dialog.isShowing());
        List<JSONObject> logins = server.received("PAD_LOGIN_NEW");
        // Checks the last login request, since the list may hold earlier ones.
        assertEquals(resolution, logins.get(logins.size() - 1).getString("RESOLUTION"));
        String session = ConfigManager.getInstance(app).getSession();
        assertEquals("reader1", server.user(session));
        // Menu item 3 leads to a market update request. The wait passes once that request carries
        // the session stored at login.
        tapMenu(3);
        waitFor("update check with the session", () -> session.equals(server.session("PAD_MARKET_UPDATE")));
    }

    @Test
    public void recoverPasswordAnswersAndReturnsToLogin() throws Exception {
        // Creates the account directly, without the form; the test requires execute to return 200.
        assertEquals(200, new RegisterRequest(app).setParams("reader2", "secret2", "reader2@example.com", "")
                .setResponseParams(new StringBuilder()).execute());
        dialog.findViewById(R.id.login_recovery_password_link).performClick();
        type(dialog, R.id.recovery_password_username, "reader2");
        type(dialog, R.id.recovery_password_email, "reader2@example.com");
        tapForToast(dialog, MAIN_BUTTON, R.string.recovery_password_toast_successful);
        // After the success toast, the dialog goes back to the login form, detected by its
        // username field being present again.
        waitFor("login form", () -> dialog.findViewById(R.id.login_username) != null);
        assertEquals(1, server.received("PAD_RECOVER_PASSWORD").size());
    }

    @Test
    public void registerChecksEachFieldInOrder() {
        // Counted first so that, at the end, only requests sent during this test are compared.
        int sent = server.received("PAD_REGISTER").size();
        dialog.findViewById(R.id.login_register_link).performClick();
        // Each tap reports only the first failing check, so the fields are filled one at a time in
        // the order the form checks them: terms, username, password, confirmation, email.
        tapForToast(dialog, MAIN_BUTTON, R.string.register_toast_terms_has_to_be_agreed);
        dialog.findViewById(R.id.register_terms).performClick();
        tapForToast(dialog, MAIN_BUTTON, R.string.login_toast_username_empty);
        // 14 letters and one CJK character count 16, over the limit of 15.
        type(dialog, R.id.register_username, "abcdefghijklmn\u4e2d");
        tapForToast(dialog, MAIN_BUTTON, R.string.register_toast_username_length_error);
        // Two characters are also refused. "abc" plus one CJK character counts 5 under the rule
        // above and passes.
        type(dialog, R.id.register_username, "ab");
        tapForToast(dialog, MAIN_BUTTON, R.string.register_toast_username_length_error);
        type(dialog, R.id.register_username, "abc\u4e2d");
        tapForToast(dialog, MAIN_BUTTON, R.string.login_toast_password_empty);
        // Five digits are refused and six are accepted, so six is the shortest password this form
        // takes.
        type(dialog, R.id.register_password, "12345");
        tapForToast(dialog, MAIN_BUTTON, R.string.register_toast_poassword_length_error);
        type(dialog, R.id.register_password, "123456");
        type(dialog, R.id.register_confirm_password, "123457");
        tapForToast(dialog, MAIN_BUTTON, R.string.register_toast_poassword_dose_not_match);
        type(dialog, R.id.register_confirm_password, "123456");
        tapForToast(dialog, MAIN_BUTTON, R.string.register_toast_email_empty);
        // A domain without a dot is refused.
        type(dialog, R.id.register_email, "a@example");
        tapForToast(dialog, MAIN_BUTTON, R.string.register_toast_email_format_error);
        // None of the refused attempts reached the server.
        assertEquals(sent, server.received("PAD_REGISTER").size());
        type(dialog, R.id.register_email, "a@example.info");
        // With every field valid, the same tap now succeeds.
        tapForToast(dialog, MAIN_BUTTON, R.string.register_toast_successful);
    }

    @Test
    public void loginChecksFieldsAndRefusesAnUnknownAccount() {
        tapForToast(dialog, MAIN_BUTTON, R.string.login_toast_username_empty);
        type(dialog, R.id.login_username, "nobody");
        tapForToast(dialog, MAIN_BUTTON, R.string.login_toast_password_empty);
        type(dialog, R.id.login_password, "wrong-password");
        // A well-formed login for an account the server does not have gives the info error, and
        // the dialog stays open.
        tapForToast(dialog, MAIN_BUTTON, R.string.login_toast_info_error);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void registeringATakenNameShowsTheServersText() throws Exception {
        // Registers reader3 first so that the form's attempt meets a name that is already taken.
        new RegisterRequest(app).setParams("reader3", "secret3", "reader3@example.com", "")
                .setResponseParams(new StringBuilder()).execute();
        dialog.findViewById(R.id.login_register_link).performClick();
        ((CheckBox) dialog.findViewById(R.id.register_terms)).setChecked(true);
        type(dialog, R.id.register_username, "reader3");
        type(dialog, R.id.register_password, "other-secret");
        type(dialog, R.id.register_confirm_password, "other-secret");
        type(dialog, R.id.register_email, "someone@example.com");
        // Clears earlier toasts so the wait cannot match an old one.
        ShadowToast.reset();
        dialog.findViewById(MAIN_BUTTON).performClick();
        // The text comes from the server rather than a string resource, so it is compared
        // literally.
        waitFor("server's text", () -> "This user name is taken".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void loginWithoutTheServerShowsTheConnectionError() {
        // Nothing listens on loopback port 1, so the login request cannot connect.
        ConfigManager.getInstance(app).setApiUrl("http://127.0.0.1:1/market/api");
        type(dialog, R.id.login_username, "reader1");
        type(dialog, R.id.login_password, "secret1");
        tapForToast(dialog, MAIN_BUTTON, R.string.login_toast_connection_error);
    }

    /** Reads a field that the app keeps to itself, such as the login controller's WebView. */
    static Object field(Object owner, Class<?> type, String name) {
        // getDeclaredField does not search superclasses, so type must be the class that declares
        // the field. Any reflection failure becomes an AssertionError, which fails the test.
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
