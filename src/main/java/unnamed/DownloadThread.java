/*
 * Downloads one task's bytes over HTTP as a background task. runDownload calls download, which
 * claims the task id in a static list shared by all instances so that two threads never fetch the
 * same id at once. Each attempt builds a client for the current APN, opens a ranged GET and
 * streams 4 KB chunks into a temporary file, advancing task progress and notifying the callback.
 * Failures are retried up to five times, and finished or failed runs are reported through the
 * callback. The fields httpCode, needRetry and rangeInvalid carry state between openStream,
 * createHttpClient, download and verifyContentLength.
 */
package unnamed;

import android.content.Context;
import android.os.Process;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;

/**
 * A download worker bound to a single task; setCallback must be called before download runs,
 * because download calls callback.onAdded without a null check.
 */
public class DownloadThread extends BackgroundTask2 {

    private TaskStateListener callback;
    DownloadTask task;
    private Context context;
    private ConfigManager config;
    private Callback completionListener;
    /**
     * Ids of tasks whose download is in progress in any instance; every access synchronizes on the
     * list itself, through acquireSlot and releaseSlot.
     */
    private static List activeIds = new ArrayList(5);

    /**
     * A single retry handler shared by every client that createHttpClient builds.
     */
    private static final HttpRequestRetryHandler retryHandler = new HttpRetryHandler();
    /**
     * Failed attempts in the current pass; download sets it back to 0 at the start of each outer
     * pass, and each retry branch stops retrying once it reaches 5.
     */
    private int retryCount = 0;
    /**
     * Status code of the latest response, written by openStream and read by download (for the
     * 200/206 check) and by the 416 case.
     */
    private int httpCode;

    private HostRotator urlBuilder;

    /**
     * Time of the last progress report; it starts at 0, so the first chunk is always more than
     * 1500 ms late and is reported.
     */
    private long lastWriteTime;
    /**
     * The client for the current attempt; the finally block in download nulls it, and cancel reads
     * it from another thread to shut it down.
     */
    private ProxyHttpClient httpClient = null;
    /**
     * Set by every retry branch; the next createHttpClient passes the URL through
     * urlBuilder.rewriteUrl and clears it.
     */
    private boolean needRetry = false;
    /**
     * Set only when ConfigException retries run out on a 416 response, which makes
     * verifyContentLength accept the result.
     */
    private boolean rangeInvalid = false;
    /**
     * Bytes written since the last progress report, set back to 0 when a report goes out.
     */
    private int pendingBytes = 0;

    @Override
    protected void onPostExecute(Object result) {
        // Both this method and onCancelled end in onDownloadFinished, so the completion listener
        // is told in both cases.
        onDownloadFinished((Void) result);
    }

    @Override
    protected Object doInBackground() {
        return runDownload();
    }

    /**
     * Sets up the host rotator and the config singleton; no network work happens until download
     * runs.
     */
    public DownloadThread(Context context, DownloadTask task) {
        this.task = task;
        this.context = context;
        urlBuilder = new HostRotator(this, context);
        config = ConfigManager.getInstance(this.context);

        Logger.info("Download thread " + this + " created, appId=" + task.getId());
    }

    public long getTaskId() {
        return this.task.getId();
    }

    /**
     * The target byte count for progress checks: the segment size when the task is segmented,
     * otherwise the whole file size.
     */
    public long getTotalBytes() {
        return task.isSegmented() ? (long) task.getSegmentSize() : task.getFileSize();
    }

    public void setCallback(TaskStateListener callback) {
        this.callback = callback;
    }

    public void setCompletionListener(Callback listener) {
        this.completionListener = listener;
    }

    /**
     * Returns true only for CMWAP, CTWAP or UNIWAP and false for a null APN; a cellular-type APN
     * (not WIFI, OTHER or NONE) whose name is null or empty is first replaced by ConfigManager2's
     * current APN.
     */
    private boolean isWapNetwork(ApnInfo current) {
        boolean isWap = false;
        ApnInfo wapApn = current;
        if (wapApn != null) {
            if(wapApn.getType() != ApnType.WIFI && wapApn.getType() != ApnType.OTHER && wapApn.getType() != ApnType.NONE && (wapApn.getApn() == null || wapApn.getApn().equals(""))){
                wapApn = ConfigManager2.getInstance(context).getCurrentApn();
            }
            isWap = wapApn != null
                    && (wapApn.getType() == ApnType.CMWAP
                    || wapApn.getType() == ApnType.CTWAP
                    || wapApn.getType() == ApnType.UNIWAP);
        }
        return isWap;
    }

    private void onPrepare() {
    }

    private void onCleanup() {
    }

    /**
     * Polls every 20 ms until no entry equals id, then adds it inside the same lock, so the check
     * and the add are atomic. Interrupts are logged and the loop keeps waiting. Every claim has to
     * be released, which is why each return in download calls releaseSlot.
     */
    private void acquireSlot(long id) {
        boolean wait;
        do {
            synchronized (activeIds) {
                wait = false;
                Iterator iterator = activeIds.iterator();

                while (iterator.hasNext()) {
                    long tid = ((Long) iterator.next()).longValue();
                    if (tid == id) {
                        wait = true;
                        break;
                    }
                }

                if (!wait) {
                    activeIds.add(Long.valueOf(id));
                }
            }

            if (wait) {
                try {
                    Thread.sleep(20L);
                } catch (InterruptedException e) {
                    Logger.debug(e);
                }
            }
        } while (wait);

    }

    /**
     * Removes the claim by value so that a waiting acquireSlot for the same id can proceed.
     */
    private void releaseSlot(long id) {
        synchronized (activeIds) {
            activeIds.remove(Long.valueOf(id));
        }
    }

    /**
     * Runs the whole download on the calling thread. The outer loop starts a pass with retryCount
     * at 0; the labelled inner loop makes one request per iteration and exits only by returning or
     * by breaking out when advanceSegment reports true. Does nothing if the task or context is
     * null.
     */
    public void download() {
        if (task != null && context != null) {
            onPrepare();
            // Priority 10 is Android's background thread priority.
            Process.setThreadPriority(10);
            boolean apnReseted = false;
            InputStream input = null;
            HttpGet httpGet = null;

            // The claim comes before onAdded, so a second thread with the same id blocks here
            // until this one releases it.
            acquireSlot(getTaskId());
            this.callback.onAdded(task);

            // One 4096-byte buffer reused by every attempt and segment.
            byte[] buffer = new byte[4096];
            TempFileWriter fileWriter = null;
            while (true) {

                retryCount = 0;
                requestLoop:
                while (true) {

                    // Checked at the top of every attempt, so a cancel that arrived during a retry
                    // sleep ends the loop here.
                    if (this.isCancelled()) {
                        Logger.debug("-----------thread " + this + " shut down! pkgName=" + task.getPackageName() + "--------------");
                        this.releaseSlot(this.getTaskId());
                        this.onCleanup();
                        Logger.warn(Process.myTid() + " canceled");
                        return;
                    }

                    // 下载应已完成时跳过分段检查，直接校验下载结果
                    boolean skipPartCheck = false;
                    try {
                        // Drops any request left over from the previous attempt before a new one
                        // is built.
                        if (null != httpGet) {
                            httpGet.abort();
                        }

                        httpGet = new HttpGet();
                        // The finally block nulls httpClient and clears apnReseted after each
                        // attempt, so every attempt builds a fresh client, re-reading the APN and
                        // the retry URL rewrite.
                        if (!apnReseted) {
                            httpClient = this.createHttpClient();
                            apnReseted = true;
                        }
                        // If progress or page offset already equals the target, no request is
                        // sent. For example, with a total of 1000 and progress 1000 the attempt
                        // records an error, sets skipPartCheck and goes straight to verification.
                        boolean doRequest = task.getProgress() != this.getTotalBytes() && task.getPageOffset() != this.getTotalBytes();

                        if (!doRequest) {
                            Logger.error("CurrentBytes = " + task.getProgress() + ", TotalBytes = " + getTotalBytes() + ", RangeFrom = " + task.getPageOffset() + ". The download should be finished now!");
                            task.addError("Suspicious currentBytes/rangeFrom!", ConfigManager2.getInstance(context).getCurrentApn());
                            skipPartCheck = true;
                        } else if (task.getPageOffset() > task.getProgress()) {
                            task.addError("Suspicious rangeFrom!", ConfigManager2.getInstance(context).getCurrentApn());
                        } else {
                            // The start offset is kept so the byte count at end of stream can be
                            // compared against what this range should hold.
                            int currentPos = task.getPageOffset();
                            String range = buildRangeHeader();

                            input = openStream(httpClient, httpGet, task.getCurrentUrl(), range);

                            if (null != input) {
                                fileWriter = new TempFileWriter(this);
                                fileWriter.open();

                                // The status does not match the request: 200 while a Range was
                                // sent, or 206 on an aligned request that sent none. openStream
                                // still returns a stream in these cases. The continue runs the
                                // finally block, which closes the stream and writer, before the
                                // next attempt after a 2 s pause.
                                if ((httpCode == HttpStatus.SC_OK && !task.isAligned())
                                        || (httpCode == HttpStatus.SC_PARTIAL_CONTENT && task.isAligned())) {

                                    Logger.error("Request fail, http code is " + httpCode);
                                    if (this.retryCount < 5) {
                                        ++this.retryCount;
                                        this.needRetry = true;
                                        apnReseted = false;
                                        Logger.error("retry download with count:" + retryCount);
                                        try {
                                            Thread.sleep(2000);
                                        } catch (InterruptedException e) {
                                            Logger.debug(e);
                                        }
                                        continue;
                                    }
                                    // After five retries, a generic error entry is added only if
                                    // the task has none yet, so an earlier, more specific error
                                    // stays first.
                                    if (!task.hasErrorInfos()) {
                                        task.addErrorEntry(HttpStatus.SC_OK, "reached retry times(5)", range, ConfigManager2.getInstance(context).getCurrentApn());
                                    }
                                    callback.onFinished(task);
                                    this.releaseSlot(this.getTaskId());
                                    this.onCleanup();
                                    return;
                                }

                                int readBytes = 0;
                                // Checked again after the response arrives and before any bytes
                                // are written.
                                if (this.isCancelled()) {
                                    this.releaseSlot(this.getTaskId());
                                    Logger.debug("-----------thread " + this + " shut down! pkgName=" + task.getPackageName() + "--------------");
                                    this.onCleanup();
                                    Logger.warn(Process.myTid() + " canceled 2");
                                    return;
                                }
                                //首先按4K的方式读取返回数据
                                do {
                                    int bytes = input.read(buffer);
                                    //读取完成退出循环
                                    if (-1 == bytes) {
                                        // Expected length is the segment size minus the start
                                        // offset; for a 500000-byte segment resumed at 100000 it
                                        // is 400000. A short read that got some bytes retries at
                                        // once without counting, since writeChunk already moved
                                        // the offset forward. A read of zero bytes uses up one
                                        // retry. Once retries are exhausted, the loop ends
                                        // normally and verification catches the shortfall.
                                        long idealIndex = task.getCurrentSegmentSize() - currentPos;
                                        if (readBytes != idealIndex) {
                                            Logger.error("Part " + task.getSegmentIndex() + " " + range + " read " + readBytes + " bytes, expected " + idealIndex);
                                            task.addErrorEntry(-1, "Part " + task.getSegmentIndex() + " " + range + " read " + readBytes + " bytes, expected " + idealIndex, range, ConfigManager2.getInstance(context).getCurrentApn());
                                            if (0 != readBytes) {
                                                continue requestLoop;
                                            }
                                            if (this.retryCount < 5) {
                                                ++this.retryCount;
                                                this.needRetry = true;
                                                apnReseted = false;
                                                Logger.error("retry download with count:" + retryCount);
                                                continue requestLoop;
                                            }
                                        }
                                        task.stopSpeedTimer();
                                        break;
                                    } else if (bytes > 0) {
                                        readBytes += bytes;
                                    } else {
                                        // A read returning 0 is recorded as an error entry and
                                        // still goes on to writeChunk.
                                        task.addErrorEntry(-1, "Read " + bytes + " bytes?", range, ConfigManager2.getInstance(context).getCurrentApn());
                                    }

                                    //写入文件
                                    writeChunk(fileWriter, buffer, bytes);

                                    //是否停止下载，中断循环
                                    if (this.isCancelled()) {
                                        this.releaseSlot(this.getTaskId());
                                        Logger.debug("-----------thread " + this + " shut down! pkgName=" + task.getPackageName() + "--------------");
                                        this.onCleanup();
                                        Logger.warn(Process.myTid() + " canceled 3");
                                        return;
                                    }

                                } while (true);
                            }
                        }
                    } catch (SocketTimeoutException e2) {
                        // Timeouts retry at once without a pause; when the five retries are used
                        // up, retry times is set to 1 and the task is reported finished.
                        task.stopSpeedTimer();
                        Logger.verbose("download thread time out err with thread:", e2);
                        task.addError(e2.getClass().getName() + ":" + e2.getMessage(), ConfigManager2.getInstance(context).getCurrentApn());
                        if (this.retryCount < 5) {
                            ++this.retryCount;
                            this.needRetry = true;
                            apnReseted = false;
                            Logger.warn("retry download with count:" + retryCount);
                            continue;
                        }
                        task.setRetryTimes(1);
                        callback.onFinished(task);
                        this.releaseSlot(this.getTaskId());
                        this.onCleanup();
                        return;
                    } catch (ConfigException ce) {
                        Logger.verbose("download thread time out err with thread:", ce);
                        if (this.retryCount < 5) {
                            ++this.retryCount;
                            this.needRetry = true;
                            apnReseted = false;
                            Logger.warn("retry download with count:" + retryCount);
                            continue;
                        }

                        // A 416 after all retries does not fail the task: rangeInvalid is set and
                        // control falls through to the segment step and verification, which then
                        // passes.
                        if (httpCode == 416) {
                            rangeInvalid = true;
                        } else {
                            task.setRetryTimes(2);
                            callback.onFinished(task);
                            this.releaseSlot(this.getTaskId());
                            this.onCleanup();
                            return;
                        }
                    } catch (Exception e) {
                        task.stopSpeedTimer();
                        Logger.verbose("download thread network err with thread:", e);
                        task.addError(e.getClass().getName() + ":" + e.getMessage(), ConfigManager2.getInstance(context).getCurrentApn());
                        if (this.retryCount < 5) {
                            ++this.retryCount;
                            this.needRetry = true;
                            apnReseted = false;
                            Logger.error("retry download with count:" + retryCount);
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException ie) {
                                Logger.debug(ie);
                            }
                            continue;
                        }
                        task.setRetryTimes(2);
                        callback.onFinished(task);
                        this.releaseSlot(this.getTaskId());
                        this.onCleanup();
                        return;
                    } finally {
                        //清理http数据流，关闭客户端连接
                        if (null != httpGet) {
                            // Runs after every attempt, including continue and return paths, so no
                            // stream, client or temp-file writer outlives an attempt.
                            httpGet.abort();
                        }
                        try {
                            if (null != input) {
                                try {
                                    input.close();
                                } catch (IOException ignored) {
                                    // 关闭失败时忽略
                                }
                                input = null;
                            }
                            // Expired connections are closed and the client is dropped, which
                            // makes the next attempt build a new one.
                            if (null != httpClient) {
                                httpClient.getConnectionManager().closeExpiredConnections();
                                httpClient = null;
                                apnReseted = false;
                            }
                            if (null != fileWriter) {
                                fileWriter.close();
                                fileWriter = null;
                            }
                        } catch (IOException e) {
                            // 关闭失败时忽略
                        }
                    }

                    if (!skipPartCheck) {
                        // When advanceSegment returns true the inner loop is left and the outer
                        // loop starts a new pass with retryCount back at 0; otherwise the task
                        // goes on to verification.
                        if (task.advanceSegment()) {
                            if (callback != null) {
                                callback.onUpdated(task);
                            }
                            break;
                        }
                        if (callback != null) {
                            callback.onUpdated(task);
                        }
                    }

                    /*检查下载字节数是否正确，不正确时中断下载*/

                    if (!this.verifyContentLength()) {
                        this.releaseSlot(this.getTaskId());
                        this.onCleanup();
                        return;
                    } else {
                        //记录下载速度
                        String speed = task.timerSpeedText();
                        // The speed measured between startSpeedTimer and stopSpeedTimer goes into
                        // the task report together with the WAP flag and the current APN.
                        task.fillReport(ConfigManager2.getInstance(context).getWapFlag(), speed, ConfigManager2.getInstance(context).getCurrentApn());
                        Logger.info("download speed:" + speed);
                        if (callback != null) {
                            // A task that finished but was cancelled in the meantime is not
                            // reported as removed; it is only logged.
                            if (!isCancelled())
                                callback.onRemoved(task);
                            else
                                Logger.error(Process.myTid() + " completed but canceled");
                        }
                        this.releaseSlot(getTaskId());
                        onCleanup();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Returns true when rangeInvalid is set or progress equals the target. On a mismatch it
     * records an error with retry times 3, including the path from getChecksum, its file length
     * and free space on SD card and cache. It then calls onFinished if a callback exists and
     * returns false.
     */
    private boolean verifyContentLength() {
        String dir = task.getChecksum();
        boolean checked = true;
        if (rangeInvalid) {
            checked = rangeInvalid;
        } else if (task.getProgress() != getTotalBytes()) {
            if (callback != null) {

                task.setRetryTimes(3);
                task.addError("The download bytes is incorrect! CurrentBytes:" + task.getProgress() + "\tTotalbytes:" + getTotalBytes() + ", Dir:" + dir + ", Len:" + FileUtils.getFileLength(dir) + ", SDSpace:" + StoragePaths.getSdCardFreeSpace() + ", CacheSpace:" + StoragePaths.getCacheFreeSpace(context), ConfigManager2.getInstance(context).getCurrentApn());

                callback.onFinished(task);
            }
            Logger.error("the download bytes is incorrect! " + task.getProgress() + "/" + task.getPageOffset() + "/" + task.getCurrentSegmentSize());
            checked = false;

        }
        return checked;
    }

    /**
     * Reads the current APN only when one is configured, so apn stays null otherwise. A WAP
     * connection forces segmented mode (computeSegments) and a non-WAP one forces whole-file mode
     * (resetSegments), and either switch notifies the callback. The URL is rewritten only after a
     * failure, and an https URL gets an HTTPS client.
     */
    private ProxyHttpClient createHttpClient() {
        ConfigManager2 config = ConfigManager2.getInstance(context);
        ApnInfo apn = null;
        boolean wap = false;

        if (config.hasApn()) {
            apn = config.getCurrentApn();

            String host = apn.getProxy();
            String port = String.valueOf(apn.getPort());
            Logger.verbose("apn=" + apn.getApn() + ", mcc=" + apn.getPassword() + ", proxy=" + host + ",port=" + port);

            wap = this.isWapNetwork(apn);
        }

        if (-1 == task.getSegmentIndex() && wap) {
            Logger.warn("Switch downloading from integrate package to multipart");
            task.computeSegments();
            callback.onUpdated(task);
        } else if (-1 != task.getSegmentIndex() && !wap) {
            Logger.warn("Switch downloading from multipart to integrate package");
            task.resetSegments();
            callback.onUpdated(task);
        }
        String downloadUrl = task.getCurrentUrl();
        if (needRetry) {
            downloadUrl = urlBuilder.rewriteUrl(downloadUrl);
            needRetry = false;
        }
        task.setCustomName(downloadUrl);
        ProxyHttpClient httpClient = downloadUrl.startsWith("https://") ? ProxyHttpClient.newHttpsClient(context, apn) : ProxyHttpClient.newHttpClient(context, apn);
        httpClient.setHttpRequestRetryHandler(retryHandler);
        return httpClient;
    }

    /**
     * Progress and page offset advance only after writeBytes returns, so a failed write throws
     * before the task counts those bytes as stored.
     */
    private void writeChunk(TempFileWriter output, byte[] buffer, int bytes)
            throws IOException {
        task.addDownloadedBytes((long) bytes);

        output.writeBytes(buffer, bytes);

        task.setProgress(task.getProgress() + bytes);
        task.setPageOffset(task.getPageOffset() + bytes);
        if (shouldReportProgress(task, bytes)) {
            Logger.verbose(Process.myTid() + ", " + task.getPackageName() + " downloaded " + task.getProgress() + " bytes");
            callback.onUpdated(task);
            this.lastWriteTime = System.currentTimeMillis();
            this.pendingBytes = 0;
        }
    }

    /**
     * Reports when progress reaches the file size or more than 1500 ms have passed since the last
     * report. After a report at 0 ms, chunks at 800 and 1400 ms are not reported and a chunk at
     * 1600 ms is.
     */
    private boolean shouldReportProgress(DownloadTask task, int readSize) {
        pendingBytes += readSize;
        return task.getProgress() == task.getFileSize() || System.currentTimeMillis() - lastWriteTime > 1500;
    }

    /**
     * Returns the body stream, or null when the response has no entity. A null response goes to
     * the generic retry path. Any status other than 200/206 records up to 1024 bytes of the body
     * and throws ConfigException. A 200/206 that does not match the request's alignment is only
     * recorded, and the stream is still returned for download's own check.
     */
    private InputStream openStream(ProxyHttpClient httpClient,
                                   HttpGet httpGet, String url, String range) throws Exception {
        InputStream in = null;

        String newUrl = appendNetworkParams(url);
        Logger.debug("download url:" + newUrl);
        httpGet.setURI(URI.create(newUrl));

        // The Range header is sent only when resuming inside a file. buildRangeHeader is still built and
        // logged either way.
        if (!task.isAligned()) {
            httpGet.addHeader("Range", range);
            Logger.debug("range:" + range);
        }
        // The remark is cleared first, so it holds the remote host address only when this response
        // has an entity.
        task.setRemark("");

        Long start = System.currentTimeMillis();
        Logger.verbose("Download APK with proxy " + httpClient.getProxyInfo());
        HttpResponse response = httpClient.executeRequest(httpGet);

        if (response == null || response.getStatusLine() == null) {
            throw new Exception("response/response.getStatusLine() is null! ");
        }
        httpCode = response.getStatusLine().getStatusCode();
        Logger.verbose("Download APK httpCode = " + httpCode);
        // readContentSnippet closes the error body after reading it.
        if (httpCode != HttpStatus.SC_OK && httpCode != HttpStatus.SC_PARTIAL_CONTENT) {

            HttpEntity entity = response.getEntity();
            if (entity != null) {
                task.setRemark(NetUtils.getRemoteAddress(entity).getHostAddress());
                InputStream errorIn = entity.getContent();
                String msg = readContentSnippet(errorIn, 1024);
                task.addErrorEntry(httpCode, msg, range, ConfigManager2.getInstance(context).getCurrentApn());
            }
            Logger.error("get apk stream fault!");

            throw new ConfigException("http status code " + httpCode);
        }

        HttpEntity entity = response.getEntity();
        if (entity != null) {
            task.setRemark(NetUtils.getRemoteAddress(entity).getHostAddress());
            in = entity.getContent();

            boolean isOk;
            // A 200 is expected for aligned requests (no Range sent) and a 206 for resumed ones.
            if (httpCode == HttpStatus.SC_OK && task.isAligned()
                    || httpCode == HttpStatus.SC_PARTIAL_CONTENT && !task.isAligned()) {
                isOk = true;
            } else {
                isOk = false;
            }

            if (isOk) {
                // A missing Content-Type header is treated as the literal text "null" when logging
                // and checking.
                String type = entity.getContentType() == null ? "null" : entity.getContentType().getValue();
                long bytes = entity.getContentLength();
                Logger.verbose(range + " returned " + httpCode + ", Content-Type:"
                        + type + " Content-Length:" + bytes);

                Logger.verbose("Use check content...");
                boolean errorContentType = isErrorContentType(type);

                if (errorContentType) {
                    // The number of body bytes to record is taken from config for this content
                    // type; readContentSnippet closes the stream before the exception is thrown.
                    int length = config.getErrorContentLength(type);
                    String content = readContentSnippet(in, length);
                    task.addErrorEntry(httpCode, "error content type :" + type + " Content-Length:" + bytes + " Content:" + content, range, ConfigManager2.getInstance(context).getCurrentApn());
                    throw new ConfigException("error content type " + type);

                } else {

                    // Only aligned responses have their first bytes checked. If checkErrorContent
                    // had to wrap the stream, args[0] holds the wrapper, which has been reset to
                    // the start, so no peeked byte is lost.
                    if (task.isAligned()) {
                        Object[] args = new Object[2];
                        boolean special = checkErrorContent(in, args);
                        if (special) {

                            String content = "";
                            if (args[1] != null) {
                                content = (String) args[1];
                            }
                            in.close();

                            task.addErrorEntry(httpCode, "contains error content ,Content-Type:" + type + " Content-Length:" + bytes + " Content:" + content, range, ConfigManager2.getInstance(context).getCurrentApn());
                            throw new ConfigException("contains error content ! ");
                        } else {

                            if (args[0] != null) {
                                in = (InputStream) args[0];
                            }
                        }
                    }
                    // The speed timer starts only for an accepted response, and download stops it
                    // at end of stream or on timeout.
                    task.startSpeedTimer();
                }

            } else {
                String type = entity.getContentType() == null ? "null" : entity.getContentType().getValue();
                long bytes = entity.getContentLength();
                Logger.error(range + " returned " + httpCode + ", Content-Type:"
                        + type + " Content-Length:" + bytes);
                task.addErrorEntry(httpCode, "Content-Type:" + type + " Content-Length:" + bytes, range, ConfigManager2.getInstance(context).getCurrentApn());
            }
        }

        return in;
    }

    /**
     * Open-ended range from progress for an unsegmented task (segment index -1), or from the page
     * offset otherwise; a page offset of 2048 gives "bytes=2048-".
     */
    private String buildRangeHeader() {
        StringBuilder sb = new StringBuilder();

        sb.append("bytes=");
        sb.append(-1 == task.getSegmentIndex() ? task.getProgress() : task.getPageOffset()).append('-');

        return sb.toString();
    }

    /**
     * Appends vcode, nettype and wap, using '&' if the URL already has a query and '?' otherwise,
     * then removes every space from the whole URL. The URL is returned unchanged when the network
     * type name is empty.
     */
    private String appendNetworkParams(String url) {
        ConfigManager2 config = ConfigManager2.getInstance(context);
        String connType = config.getNetworkType().name();
        if (!StringUtils.isEmpty(connType)) {
            try {
                connType = URLEncoder.encode(connType, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Logger.debug(e);
                // Falls back to the platform-default encoding overload.
                connType = URLEncoder.encode(connType);    // Try default encoding.
            }

            StringBuilder sb = new StringBuilder();
            sb.append(url).append(url.indexOf('?') != -1 ? '&' : '?');
            sb.append("vcode=").append(1);
            sb.append("&nettype=").append(connType);
            sb.append("&wap=").append(ConfigManager2.getInstance(context).getWapFlag());


            url = sb.toString().replace(" ", "");

        }
        return url;
    }

    private boolean isErrorContentType(String type) {
        return config.isErrorContentType(type);

    }

    /**
     * Peeks at the first bytes without consuming them. A check size of 0 or less means nothing is
     * checked. A stream without mark support is wrapped and the wrapper is handed back in args[0].
     * Up to ecs bytes from a single read are decoded, stored in args[1] and passed to config; the
     * stream is then reset. Any exception counts as error content: an empty body reads -1, which
     * makes the String constructor throw.
     */
    private boolean checkErrorContent(InputStream in, Object[] args) {
        boolean error;
        int ecs = config.getErrorContentCheckSize();
        if (ecs <= 0) {
            error = false;
        } else {
            InputStream safeIn = in;
            if (!in.markSupported()) {
                safeIn = new BufferedInputStream(in);
                if (args != null && args.length > 0) {
                    args[0] = safeIn;
                }
            }
            if (safeIn != null) {
                try {
                    byte[] buff = new byte[ecs];
                    safeIn.mark(ecs);
                    int length = safeIn.read(buff);
                    String text = new String(buff, 0, length);
                    Logger.verbose(" returned content " + text + " length" + length + "input" + safeIn);
                    if (args != null && args.length > 1) {
                        args[1] = text;
                    }
                    error = config.isErrorContent(text);
                } catch (Exception e) {
                    Logger.warn(e.getClass().getName() + ":" + e.getMessage());
                    error = true;
                } finally {
                    if (safeIn != null) {
                        try {
                            safeIn.reset();
                        } catch (IOException ioe) {
                        }
                    }
                }
            } else {
                error = true;
                if (safeIn != null) {
                    try {
                        safeIn.reset();
                    } catch (IOException ioe) {

                    }
                }
            }
        }
        return error;
    }

    /**
     * Returns "no content!" for a length of 0 or less, null for a null stream or a failed read,
     * and otherwise the text of one read of up to that many bytes. The stream is always closed.
     */
    private String readContentSnippet(InputStream in, int bytes) throws IOException {
        String text = null;
        if (bytes <= 0) {
            text = "no content!";
        } else {
            if (in != null) {
                try {
                    byte[] buff = new byte[bytes];
                    int length = in.read(buff);
                    text = new String(buff, 0, length);
                } catch (Exception e) {
                    Logger.warn(e.getClass().getName() + ":" + e.getMessage());
                } finally {
                    if (in != null) {
                        in.close();
                    }
                }
            }
        }

        return text;
    }

    protected Void runDownload() {
        // Runs the download synchronously on the background thread; the null result reaches
        // onPostExecute.
        download();
        return null;
    }

    protected void onDownloadFinished(Void result) {
        if (completionListener != null) {
            // The listener may be null, in which case completion is not reported.
            completionListener.onComplete();
        }
    }

    @Override
    protected void onCancelled() {
        onDownloadFinished(null);
    }

    @Override
    protected boolean acceptArgs(Object... args) {
        // Matches only when the first argument is a Long equal to this task's id.
        return args != null &&
                args.length > 0 &&
                (args[0] instanceof Long) &&
                ((Long) args[0]).longValue() == task.getId();
    }

    @Override
    public void cancel() {
        // Locks on this, as isCancelled does, so the status change and the queue check do not
        // interleave.
        synchronized (this) {
            super.cancel();
        }
        // A local copy is taken because download's finally block may null the field at the same
        // moment. Shutting the client down breaks a blocked read, and if retries remain, the next
        // attempt's cancellation check returns.
        ProxyHttpClient client = httpClient;
        if (client != null)
            client.shutdown();
        Logger.warn(this + " start to shutdown!");
    }

    @Override
    public boolean isCancelled() {
        boolean yes;

        synchronized (this) {
            // The task also counts as cancelled when its id is in the manager's queue; the id is
            // then removed and the status set to CANCELLED, so later calls see it directly.
            List list = DownloadManager.getInstance(context).getQueue();
            yes = status == TaskState.CANCELLED;

            if (!yes) {
                if (list.contains(task.getId())) {
                    Logger.warn("remove already canncel futureDownloadTasks:" + task.getAppName());
                    list.remove(Long.valueOf(task.getId()));
                    status = TaskState.CANCELLED;
                }
                yes = status == TaskState.CANCELLED;
            }
        }

        return yes;
    }
}
