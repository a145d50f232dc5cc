/*
 * Exercises the Reviews tab of the app detail on a landscape 1280x800 screen. A test may install
 * the app locally, then opens its detail through AppDetailTest and waits for a known comment. It
 * writes a review through the editor dialog and checks the toast, the order on screen, and what
 * the server stored or received. writeReview taps Write a review, waits for the dialog, sets the
 * stars and text, and taps OK. It returns the dialog so a test can check whether it stayed open.
 * find matches the exact text of shown TextViews, and DownloadTest uses it too.
 */
package anzhi.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import anzhi.pad.ui.AppDetailActivity;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import unnamed.InstalledAppCache;

/** The Reviews tab of the app detail, and posting a review through its editor dialog. */
@Config(qualifiers = "w1280dp-h800dp-land")
public class CommentsTest extends MarketTestCase {

    /**
     * The search returns at the first hidden view without looking below it, so nothing under a
     * hidden ancestor is matched. Only TextViews with exactly equal text match.
     */
    static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View hit = find(group.getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    /** The detail of an app with its Reviews tab tapped, once the given comment shows. */
    private AppDetailActivity openReviews(long id, String pkg, String title, String comment) {
        AppDetailActivity detail = AppDetailTest.open(app, id, pkg, title);
        AppDetailTest.tapTab(detail, "Reviews");
        // The bar prefix, as in the checks below, ties the comment to the start of one text in the
        // screen string.
        waitFor("comments", () -> AppDetailTest.screen(detail).contains("|" + comment));
        return detail;
    }

    /** Plays the installed app: the package with the stand-in's APK of that version as its source. */
    private void install(String pkg, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // The source file is the server's APK of that version, for example com.example.calc-7.apk.
        info.applicationInfo.sourceDir = server.file(pkg + "-" + versionCode + ".apk").getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        // What MarketService does on the system's PACKAGE_ADDED broadcast.
        InstalledAppCache.getInstance(app).addPackage(pkg, false);
    }

    private Dialog writeReview(AppDetailActivity detail, int stars, String text) {
        find(detail.getWindow().getDecorView(), "Write a review").performClick();
        // The dialog may open after the click returns, so the latest dialog is polled until it is
        // showing.
        waitFor("editor", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog editor = ShadowDialog.getLatestDialog();
        ((RatingBar) editor.findViewById(R.id.rat_rating)).setRating(stars);
        ((EditText) editor.findViewById(R.id.edit_content)).setText(text);
        // OK is searched only among shown views, so the dialog must be displayed. It is returned
        // even if dismissed, so a caller can check isShowing.
        find(editor.getWindow().getDecorView(), "OK").performClick();
        return editor;
    }

    private static void waitForToast(String text) {
        // String.valueOf turns a missing toast into "null", so the check stays false instead of
        // throwing until a toast appears.
        waitFor("toast " + text, () -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void postedCommentStandsAtTheTopAndIsStored() {
        install("com.example.quicknotes", 3);
        AppDetailActivity detail = openReviews(101, "com.example.quicknotes", "Quick Notes", "Folders work well.");
        writeReview(detail, 4, "Notes sync nicely.");
        waitForToast("Review posted");
        String screen = AppDetailTest.screen(detail);
        // The new comment must appear after the start of the screen string and before the older
        // comment, that is, listed above it.
        assertTrue(screen, screen.indexOf("|Notes sync nicely.|") > 0
                && screen.indexOf("|Notes sync nicely.|") < screen.indexOf("|Good, but I miss a dark theme.|"));
        JSONObject stored = server.comments(101).get(server.comments(101).size() - 1);
        assertEquals("Notes sync nicely.", stored.optString("content"));
        // Four stars are expected to be stored as rating 8.
        assertEquals(8, stored.optInt("rating"));
    }

    @Test
    public void zeroRatingIsRefusedAndTheEditorStays() {
        install("com.example.calc", 7);
        AppDetailActivity detail = openReviews(104, "com.example.calc", "Pocket Calculator", "Big buttons, easy to use.");
        Dialog editor = writeReview(detail, 0, "No stars given");
        waitForToast("Please give a star rating");
        assertTrue(editor.isShowing());
        // No comment request may carry ID 104, so the refused rating never reached the server.
        // Requests for other apps are ignored.
        for (JSONObject sent : server.received("PAD_SOFT_COMMENT")) {
            assertTrue(sent.optLong("ID") != 104);
        }
    }

    @Test
    public void postingIsOfferedOnlyForAnInstalledApp() {
        // This test installs nothing, so the hint shows and the post button stays disabled.
        AppDetailActivity detail = openReviews(105, "com.example.storyshelf", "Story Shelf", "Night mode is easy on the eyes.");
        View installToReview = find(detail.getWindow().getDecorView(), "Install to review");
        assertTrue(installToReview != null);
        assertFalse(find(detail.getWindow().getDecorView(), "Write a review").isEnabled());
    }

    @Test
    public void refusedCommentShowsTheServersMessage() {
        install("com.example.filekeeper", 5);
        AppDetailActivity detail = openReviews(102, "com.example.filekeeper", "File Keeper", "No reviews yet");
        // 501 characters is one over the limit the server's message names.
        char[] longText = new char[501];
        Arrays.fill(longText, 'a');
        writeReview(detail, 3, new String(longText));
        waitForToast("Please keep a comment under 500 characters");
        // The server kept nothing for app 102, so the toast text is the server's refusal.
        assertTrue(server.comments(102).isEmpty());
    }

    @Test
    public void secondCommentBySameUserWarnsFirst() {
        install("com.example.blockdrop", 8);
        AppDetailActivity detail = openReviews(201, "com.example.blockdrop", "Block Drop", "Marathon mode is hard!");
        writeReview(detail, 5, "Great puzzle game.");
        waitForToast("Review posted");
        find(detail.getWindow().getDecorView(), "Write a review").performClick();
        // The second tap opens a warning, not the editor. The missing rating bar tells the two
        // apart.
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(find(warning.getWindow().getDecorView(), "您已评论过，如果再次评论会覆盖之前的评论及打分。") != null);
        assertTrue(warning.findViewById(R.id.rat_rating) == null);
    }

    @Test
    public void blankTextTakesTheHint() {
        install("com.example.desertrally", 15);
        AppDetailActivity detail = openReviews(204, "com.example.desertrally", "Desert Rally", "Nice tracks, a bit slow on my tablet.");
        // Three spaces count as blank, so the stored content is the hint text Good app.
        writeReview(detail, 2, "   ");
        waitForToast("Review posted");
        assertEquals("Good app", server.comments(204).get(server.comments(204).size() - 1).optString("content"));
    }
}
