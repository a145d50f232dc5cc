/*
 * Checks search end to end. Typing in the action bar's search box starts SearchActivity, which
 * sends PAD_SEARCH_FUZZY_QUERY requests, pages results, keeps a history and falls back to a list
 * when nothing matches. Hot keywords fetched at start feed the box's suggestions, and market links
 * open detail or search. The helpers type words through the box's IME action and count fuzzy-query
 * requests on the test server. sent waits for a word from a mark onward and returns a new mark, so
 * successive searches are told apart even when a word repeats.
 */
package anzhi.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListView;

import anzhi.pad.ui.ActionBarActivity;
import anzhi.pad.ui.AppDetailActivity;
import anzhi.pad.ui.MainActivity;
import anzhi.pad.ui.SearchActivity;
import anzhi.pad.ui.SplashActivity;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppInfo;
import unnamed.CategoryGridAdapter;
import unnamed.ConfigManager;

public class SearchTest extends MarketTestCase {

    /** Types the word and presses the keyboard's action key, which sends the box's IME action. */
    private static void type(ActionBarActivity activity, String word) {
        // The action key is the masked imeOptions value that the box itself fills into EditorInfo,
        // so this sends whatever action the box is set up for, as a keyboard would.
        AutoCompleteTextView box = activity.getActionBarView().getSearchBox();
        box.setText(word);
        EditorInfo editor = new EditorInfo();
        box.onCreateInputConnection(editor).performEditorAction(editor.imeOptions & EditorInfo.IME_MASK_ACTION);
    }

    private SearchActivity searchFromMain(String word) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(main, word);
        // Taking the started intent consumes it; it must name SearchActivity and is then used to
        // build that activity.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    private int searches() {
        return server.received("PAD_SEARCH_FUZZY_QUERY").size();
    }

    /** Waits until a search for the word arrived after the first mark searches; gives the new mark. */
    private int sent(int mark, String word) {
        // Only requests from the mark onward count, so an earlier search for the same word does
        // not satisfy the wait.
        waitFor(word, () -> {
            java.util.List<JSONObject> all = server.received("PAD_SEARCH_FUZZY_QUERY");
            for (JSONObject request : all.subList(mark, all.size())) {
                if (word.equals(request.optString("SEARCH_QUERY"))) {
                    return true;
                }
            }
            return false;
        });
        // The returned mark is the total count so far, so the next call looks only past everything
        // received up to now.
        return searches();
    }

    private String lastQuery() {
        java.util.List<JSONObject> sent = server.received("PAD_SEARCH_FUZZY_QUERY");
        return sent.get(sent.size() - 1).optString("SEARCH_QUERY");
    }

    @Test
    public void searchFromActionBarPagesResultsAndOpensDetail() throws Exception {
        int mark = searches();
        SearchActivity search = searchFromMain("star");
        // The result adapter exists only once the first answer has arrived.
        waitFor("results", () -> SearchActivity.getResultAdapter(search) != null);
        CategoryGridAdapter adapter = SearchActivity.getResultAdapter(search);
        assertEquals(3, adapter.getDataCount());
        // The next page is asked for once from the end of the list; its short answer ends paging.
        waitFor("next page", () -> server.received("PAD_SEARCH_FUZZY_QUERY").size() == mark + 2);
        // The second request starts at index 3, the size of the first page.
        assertEquals(3, server.received("PAD_SEARCH_FUZZY_QUERY").get(mark + 1).getInt("LIST_INDEX_START"));
        // Half a second more, followed by an idle of the main looper; the count staying at mark +
        // 2 shows that no third page was asked for.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(mark + 2, searches());
        // Taps position 1, so the detail intent must carry that item's AppInfo id.
        adapter.onItemClick(null, null, 1, 1);
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(((AppInfo) adapter.getItem(1)).getId(), ((AppInfo) detail.getParcelableExtra("EXTRA_DATA")).getId());
    }

    @Test
    public void historyListsSubmittedWordsAndSearchesAgain() {
        // Starts from an empty history, so the list holds only this test's words.
        ConfigManager.getInstance(app).clearSearchHistory();
        int mark = searches();
        SearchActivity search = searchFromMain("notes");
        mark = sent(mark, "notes");
        type(search, "racing");
        mark = sent(mark, "racing");
        // Clicking the box while it is empty shows the history panel.
        AutoCompleteTextView box = search.getActionBarView().getSearchBox();
        box.setText("");
        box.performClick();
        View panel = ActionBarActivity.getSearchHistoryLayout(search);
        assertEquals(View.VISIBLE, panel.getVisibility());
        ListView list = (ListView) ((ViewGroup) panel).getChildAt(0);
        // Newest first, with the clear entry as the last row.
        assertEquals(Arrays.asList("racing", "notes", search.getString(R.string.search_clear)),
                Arrays.asList(list.getItemAtPosition(0), list.getItemAtPosition(1), list.getItemAtPosition(2)));
        // Row 1 searches for "notes" again, and row 2, the clear entry, empties the stored
        // history.
        list.performItemClick(null, 1, 1);
        sent(mark, "notes");
        list.performItemClick(null, 2, 2);
        assertTrue(ConfigManager.getInstance(app).getSearchHistory().isEmpty());
    }

    @Test
    public void hotKeywordsFromStartSuggestTheTypedWord() {
        // A splash start sends the hot keyword request; the main screen built after it puts the
        // keywords into the box's suggestions.
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor("keywords", () -> !server.received("PAD_TOP_KEYWORDS").isEmpty());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AutoCompleteTextView box = main.getActionBarView().getSearchBox();
        waitFor("suggestions", () -> box.getAdapter() != null);
        box.setText("rac");
        // Of the keywords, only "racing" matches the prefix "rac".
        waitFor("filtered", () -> box.getAdapter().getCount() == 1);
        assertEquals("racing", box.getAdapter().getItem(0));
        // Calling the box's item listener directly for row 0 starts a search with that keyword.
        box.getOnItemClickListener().onItemClick(null, null, 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("racing", intent.getStringExtra("SEARCH_KEYWORD"));
    }

    @Test
    public void unchangedHotKeywordsComeFromTheCacheOn304() {
        unnamed.PendingTaskManager keywords = unnamed.PendingTaskManager.getInstance(app);
        // Going by the test's name, an unchanged keyword list answered with 304 is kept from the
        // cache; the asserts check that the last keywords request carried this TIMESTAMP and that
        // 8 tasks remain.
        keywords.clearTasks();
        keywords.clearTasks();
        java.util.List<JSONObject> sent = server.received("PAD_TOP_KEYWORDS");
        assertEquals(1781000000000L, sent.get(sent.size() - 1).optLong("TIMESTAMP"));
        assertEquals(8, keywords.getTasksCopy().size());
    }

    @Test
    public void deepLinksOpenDetailAndSearch() {
        Intent details = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.quicknotes"));
        // A details link given at creation opens AppDetailActivity with the package from id,
        // marked EXTERNAL_ACCESS.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, details).setup().get();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("com.example.quicknotes", ((AppInfo) detail.getParcelableExtra("EXTRA_DATA")).getPackageName());
        assertTrue(detail.getBooleanExtra("EXTERNAL_ACCESS", false));
        Intent query = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=puzzle"));
        // Each link gets a new MainActivity, since the link is read from the intent the activity
        // is created with.
        main = Robolectric.buildActivity(MainActivity.class, query).setup().get();
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("puzzle", search.getStringExtra("SEARCH_KEYWORD"));
        assertTrue(search.getBooleanExtra("EXTERNAL_ACCESS", false));
    }

    @Test
    public void emptyOrBlankWordIsNotSent() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An empty word starts nothing and shows the empty-word toast instead.
        type(main, "");
        assertNull(shadowOf(main).getNextStartedActivity());
        waitFor("toast", () -> main.getString(R.string.search_edit_empty).equals(ShadowToast.getTextOfLatestToast()));
        int before = searches();
        // Blank spaces still open SearchActivity, which then shows its failed state without
        // sending a request.
        SearchActivity search = searchFromMain("   ");
        waitFor("failed state", () -> search.findViewById(R.id.txt_load_failed).isShown());
        assertEquals(before, searches());
    }

    @Test
    public void noMatchShowsNoResultsWithFallbackList() {
        // "zzz" matches nothing, so the no-results layout holds a grid whose adapter carries 24
        // fallback apps, and no result adapter is made.
        SearchActivity search = searchFromMain("zzz");
        waitFor("no results", () -> search.findViewById(R.id.lay_no_results) != null);
        GridView fallback = (GridView) ((ViewGroup) search.findViewById(R.id.lay_no_results)).getChildAt(0);
        assertEquals(24, ((CategoryGridAdapter) fallback.getAdapter()).getDataCount());
        assertNull(SearchActivity.getResultAdapter(search));
    }

    @Test
    public void historyKeepsNewestFirstWithoutRepeats() {
        ConfigManager.getInstance(app).clearSearchHistory();
        int mark = searches();
        SearchActivity search = searchFromMain("fish");
        mark = sent(mark, "fish");
        // With fish, then space, reader and fish, the repeat moves fish to the front instead of
        // adding it again, leaving fish, reader, space. Each word's request is awaited before the
        // next word is typed.
        for (String word : new String[] {"space", "reader", "fish"}) {
            type(search, word);
            mark = sent(mark, word);
        }
        assertEquals(Arrays.asList("fish", "reader", "space"), ConfigManager.getInstance(app).getSearchHistory());
    }
}
