/*
 * Checks that a failed HTTP fetch is recorded and reported once at start-up. A request for a
 * missing image on the local server gets a 404, which HttpRequestManager records. start() then
 * sends it as a DATA row, and the records are cleared. A second failure right afterwards must not
 * be reported by the next start-up.
 */
package anzhi.pad;

import static anzhi.pad.StartReportsTest.last;
import static anzhi.pad.StartReportsTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.junit.Test;

import unnamed.HttpRequestManager;
import unnamed.ProxyHttpClient;

/** Connection failures recorded by HttpRequestManager, reported at start-up (in a JVM of its own). */
public class ConnFailureReportTest extends MarketTestCase {
    @Test
    public void connectionFailuresAreReportedOncePerInterval() throws Exception {
        String missing = "http://127.0.0.1:" + server.port() + "/img/none.gif";
        // openStream returns null for the 404, and the failure is recorded rather than thrown.
        assertNull(HttpRequestManager.getInstance(app).openStream(new ProxyHttpClient(), missing, 0));
        int reports = server.received("PAD_CONN_FAILURE_REPORT").size();
        start();
        waitFor("failure report", () -> server.received("PAD_CONN_FAILURE_REPORT").size() == reports + 1);
        // Each record is an array: index 0 is the host, 1 the port, and 3 the status; index 2 is
        // not checked.
        JSONArray record = last("PAD_CONN_FAILURE_REPORT").getJSONArray("DATA").getJSONArray(0);
        assertEquals("127.0.0.1", record.getString(0));
        assertEquals(server.port(), record.getInt(1));
        assertEquals(404, record.getInt(3));
        waitFor("records cleared", () -> HttpRequestManager.loadRecords(app).isEmpty());
        // A new failure within the interval waits for the next one.
        HttpRequestManager.getInstance(app).openStream(new ProxyHttpClient(), missing, 0);
        int splashes = server.received("PAD_SPLASH_LOGO").size();
        start();
        waitFor("second start-up batch", () -> server.received("PAD_SPLASH_LOGO").size() > splashes);
        // Nothing marks the end of the start-up batch, so the test waits one more second after the
        // splash request before checking that nothing new was reported.
        long until = System.currentTimeMillis() + 1000;
        waitFor("its last step", () -> System.currentTimeMillis() > until);
        assertEquals(reports + 1, server.received("PAD_CONN_FAILURE_REPORT").size());
    }
}
