/*
 * Runs SoftDetailRequest directly against the test server and checks the status codes and side
 * effects of execute. It covers filling an AppInfo, logging in again on a stale session, serving a
 * cached answer and then refreshing it, and the negative codes for a wrong or unparseable answer.
 * The detail helper sets a request's params and output objects without executing it, so a test can
 * add a listener first. answeredWith points the app at a throwaway HTTP server, and the base
 * class's @Before points it back at the test server for the next test.
 */
package anzhi.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import unnamed.AppInfo;
import unnamed.ConfigManager;
import unnamed.FileCache;
import unnamed.RefreshListener;
import unnamed.SoftDetailRequest;
import unnamed.StateHolder;

public class RequestTest extends MarketTestCase {
    @Test
    public void softDetailFillsAnAppAndAnUnknownIdIs404() {
        AppInfo info = new AppInfo();
        // execute returns a status code, 200 here, and fills the AppInfo given to
        // setResponseParams.
        assertEquals(200, detail(info, 101, "com.example.quicknotes").execute());
        assertEquals("Quick Notes", info.getAppName());
        assertEquals("Paper Tools", info.getAuthor());
        assertEquals("1.2.0", info.getVersionName());

        // An id the server does not know gives 404 as the returned code.
        assertEquals(404, detail(new AppInfo(), 999, "com.example.unknown").execute());
    }

    @Test
    public void aStaleSessionLogsInAgainOnceAndRetries() {
        ConfigManager config = ConfigManager.getInstance(app);
        // Sets a session that the server will reject.
        config.setSession("stale", "0");
        int logins = server.received("PAD_LOGIN_NEW").size();
        int details = server.received("PAD_SOFT_DETAIL").size();

        // The counts expect one extra login and two detail requests: the rejected one, and the
        // retry after logging in.
        assertEquals(200, detail(new AppInfo(), 102, "com.example.filekeeper").execute());
        assertEquals(logins + 1, server.received("PAD_LOGIN_NEW").size());
        assertEquals(details + 2, server.received("PAD_SOFT_DETAIL").size());
        assertNotEquals("stale", config.getSession());
    }

    @Test
    public void aCachedAnswerIsServedThenRefreshed() {
        assertEquals(200, detail(new AppInfo(), 103, "com.example.batterywatch").execute());
        // age the stored answer and mark it, as if the server's data had changed since
        FileCache entry = new FileCache(app, "PAD_SOFT_DETAIL_103");
        String body = entry.getKey();
        // Rewrites the stored answer with a changed name and ages of 1000, so a served cache hit
        // can be told apart by the name.
        assertTrue(entry.saveCache(1000L, 1000L, body.replace("\"Battery Watch\"", "\"Battery Watch (cached)\"")));
        int details = server.received("PAD_SOFT_DETAIL").size();

        AppInfo info = new AppInfo();
        // Built by the helper but not executed yet, so the listener is in place before execute.
        SoftDetailRequest request = detail(info, 103, "com.example.batterywatch");
        // The listener writes to this one-element array: -1 when a refresh starts, and the status
        // code when its data is ready.
        final int[] refreshed = {0};
        request.setListener(new RefreshListener() {
            @Override
            public void onRefreshStart() {
                refreshed[0] = -1;
            }

            @Override
            public void onDataReady(int statusCode, Object... responseParams) {
                refreshed[0] = statusCode;
            }
        });
        // execute answers from the cache at once, hence the cached name; the refresh then
        // completes in the background.
        assertEquals(200, request.execute());
        assertEquals("Battery Watch (cached)", info.getAppName());
        waitFor("refresh", () -> refreshed[0] == 200);
        assertEquals("Battery Watch", info.getAppName());
        // Only the refresh went to the server, as one request.
        assertEquals(details + 1, server.received("PAD_SOFT_DETAIL").size());
        // The refresh also rewrote the cached body with the server's name.
        assertTrue(new FileCache(app, "PAD_SOFT_DETAIL_103").getKey().contains("\"Battery Watch\""));
    }

    @Test
    public void anAnswerForAnotherKeyIsMinus4() throws Exception {
        // An answer naming a KEY other than the request's makes execute return -4.
        assertEquals(-4, answeredWith("{\"KEY\":\"PAD_SOFT_LIST\",\"CODE\":200}"));
    }

    @Test
    public void anUnparseableAnswerIsMinus3() throws Exception {
        // A body that is not JSON makes execute return -3.
        assertEquals(-3, answeredWith("<html>busy</html>"));
    }

    private SoftDetailRequest detail(AppInfo out, long id, String pkg) {
        SoftDetailRequest request = new SoftDetailRequest(app, null);
        request.setParams(Long.valueOf(id), pkg, Integer.valueOf(1), Integer.valueOf(0));
        request.setResponseParams(out, new StateHolder());
        return request;
    }

    /** Sends a detail request to a server that answers every POST with the given body. */
    private int answeredWith(String body) throws Exception {
        // Port 0 picks a free port; the handler answers every request with the fixed body and
        // sends its exact byte length.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        http.start();
        try {
            // Overwrites the API URL; pointAtServer in the base class restores it before the next
            // test.
            ConfigManager.getInstance(app).setApiUrl("http://127.0.0.1:" + http.getAddress().getPort() + "/market/api");
            return detail(new AppInfo(), 104, "com.example.calc").execute();
        } finally {
            // stop(0) closes the server at once, without waiting for open exchanges.
            http.stop(0);
        }
    }
}
