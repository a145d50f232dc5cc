/*
 * Robolectric tests that open AppDetailActivity with an AppInfo in EXTRA_DATA and check what it
 * shows from the test server's data. screen joins all the decor view's texts with "|", so one
 * contains check can match neighbouring texts in order, such as a label followed by its values.
 * tapTab waits for a tab title, then clicks the TabItem that holds it.
 */
package anzhi.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import anzhi.pad.ui.AppDetailActivity;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppInfo;

/** The app detail screen, opened with the intent a tapped list item sends. */
public class AppDetailTest extends MarketTestCase {

    /**
     * setup runs the activity through create, start and resume before returning. Only the id,
     * package name and title are set on the AppInfo.
     */
    static AppDetailActivity open(android.content.Context context, long id, String pkg, String title) {
        AppInfo info = new AppInfo();
        info.setId(id);
        info.setPackageName(pkg);
        info.setTitle(title);
        Intent intent = new Intent(context, AppDetailActivity.class).putExtra("EXTRA_DATA", info);
        return Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();
    }


    static String screen(AppDetailActivity detail) {
        // With the separator, a check such as "|Quick Notes|" matches a whole text, not part of a
        // longer one.
        return String.join("|", texts(detail.getWindow().getDecorView()));
    }

    static void tapTab(AppDetailActivity detail, String title) {
        waitFor("tab " + title, () -> CommentsTest.find(detail.getWindow().getDecorView(), title) != null);
        View tab = CommentsTest.find(detail.getWindow().getDecorView(), title);
        // Walks up from the text view to its enclosing TabItem and clicks that; the title must sit
        // inside a TabItem.
        while (!(tab instanceof unnamed.TabItem)) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
    }

    @Test
    public void detailShowsNameDescriptionAndScreenshots() {
        // The device's permission definitions, which Robolectric's package manager lacks.
        PermissionGroupInfo group = new PermissionGroupInfo();
        group.name = "android.permission-group.NETWORK";
        group.nonLocalizedLabel = "Network";
        shadowOf(app.getPackageManager()).addPermissionGroupInfo(group);
        for (String name : new String[] {"android.permission.INTERNET", "android.permission.WRITE_EXTERNAL_STORAGE"}) {
            PermissionInfo permission = new PermissionInfo();
            permission.name = name;
            permission.group = group.name;
            // The label is the name after the 19-character "android.permission." prefix,
            // lower-cased; for example, INTERNET becomes internet.
            permission.nonLocalizedLabel = name.substring(19).toLowerCase();
            shadowOf(app.getPackageManager()).addPermissionInfo(permission);
        }
        AppDetailActivity detail = open(app, 101, "com.example.quicknotes", "Quick Notes");
        // The description arrives asynchronously, so the test waits for it before checking the
        // rest of the screen.
        waitFor("description", () -> screen(detail).contains("with search across every note."));
        assertTrue(screen(detail).contains("|Quick Notes|"));
        assertTrue(screen(detail).contains("|Paper Tools|"));
        ViewGroup shots = (ViewGroup) ((HorizontalScrollView) detail.findViewById(R.id.screen_layout)).getChildAt(0);
        assertEquals(3, shots.getChildCount());
        // Each permission is listed as its group label followed by its own label, in the order
        // they were added.
        assertTrue(screen(detail).contains("|Permissions|Network|internet|Network|write_external_storage"));
        // The official badge is laid over the icon once both images are in.
        Object icon = AccountTest.field(detail, AppDetailActivity.class, "iconView");
        // Polls a private field of the icon view until the badge drawable has been set.
        waitFor("official badge", () -> AccountTest.field(icon, unnamed.AnimatedIconView.class, "overlayDrawable") != null);
    }

    @Test
    public void historyTabListsEarlierVersionsEachWithItsDownloadButton() {
        AppDetailActivity detail = open(app, 101, "com.example.quicknotes", "Quick Notes");
        tapTab(detail, "History");
        // The header counts two earlier versions. Each row puts its Download text just before its
        // version text.
        waitFor("history", () -> screen(detail).contains("|2 earlier versions of Quick Notes|"));
        assertTrue(screen(detail), screen(detail).contains("|Download|Version: 1.1.0|")
                && screen(detail).contains("|Download|Version: 1.0.0|"));
    }

    @Test
    public void appNoLongerListedShowsNotFound() {
        // The server does not list id 999, so the activity shows a toast and finishes itself; the
        // wait ends on isFinishing.
        AppDetailActivity detail = open(app, 999, "com.example.gone", "Gone");
        waitFor("not found", detail::isFinishing);
        assertEquals("This app is not available in the market", String.valueOf(ShadowToast.getTextOfLatestToast()));
    }
}
