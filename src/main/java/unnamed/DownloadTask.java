/*
 * Models one app download: it carries app metadata from BaseModel plus file, progress and status
 * state. It works either on a single url (segmentIndex -1) or walks a comma-separated list of urls
 * one segment at a time. setUrlString and setUrls keep urlString and urls in step, while
 * computeSegments, advanceSegment and getCurrentSegmentSize derive position and length from
 * progress and segmentCount. Downloaded bytes feed both a SpeedTimer and a SpeedMeter bound to
 * this task, failures collect in a bounded errorInfos table, and the task can be cloned or sent
 * through a Parcel.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadTask extends BaseModel implements Parcelable, Cloneable {
    String             urlString;
    /**
     * Split form of urlString; only setUrlString and setUrls assign it, so the two stay
     * consistent.
     */
    private String[]   urls;
    String             filePath;
    String             fileName;
    int                status;
    long               totalSize;
    String             checksum;
    int                progress;
    /**
     * Position within the current segment as derived by computeSegments; resetSegments sets it to
     * the whole progress for single-url mode.
     */
    int                pageOffset;
    int                errorCode;
    boolean            finished;
    boolean            cancelled;
    String             url;
    int                segmentCount;
    /**
     * -1 selects single-url mode using url; 0 or more indexes into urls.
     */
    int                segmentIndex;
    boolean            supportsResume;
    String             sourceId;
    int                segmentSize;
    long               id;
    private String     customName;
    String             alternateUrl;
    private SpeedTimer speedTimer;
    private SpeedMeter speedMeter;
    private String     remark;
    private int        retryTimes;
    /**
     * Index of the last filled row in errorInfos; set to -1, meaning none, when the table is
     * created.
     */
    private int        errorIndex;
    private int        pendingSegment;
    private String[][] errorInfos;
    private String[]   reportFields;
    boolean            segmented;
    public static final Creator CREATOR = new DownloadTaskCreator();

    /**
     * Starts in single-url mode with fresh speed objects; the meter keeps a reference back to this
     * task.
     */
    public DownloadTask() {
        finished = false;
        cancelled = false;
        segmentIndex = -1;
        speedTimer = new SpeedTimer();
        speedMeter = new SpeedMeter(this);
        pendingSegment = -1;
        segmented = false;
    }

    @Override
    public Object clone() {
        return copyTask();
    }

    /**
     * The app id, which keys the download.
     */
    public long getId() {
        return id;
    }

    public void setId(long value) {
        id = value;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String path) {
        filePath = path;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String param) {
        fileName = param;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Only a transition into status 1 restarts measurement. From 0, setStatus(1) resets and starts
     * the meter, while a second setStatus(1) leaves it running.
     */
    public void setStatus(int param) {
        if (status != param && param == 1) {
            resetSpeedMeter();
            startSpeedMeter();
        }
        status = param;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long param) {
        totalSize = param;
    }

    public int getPendingSegment() {
        return pendingSegment;
    }

    public void setPendingSegment(int index) {
        pendingSegment = index;
    }

    /**
     * Returns url in single-url mode and urls[segmentIndex] when that index is in range. Otherwise
     * it returns null, including when urls is null.
     */
    public String getCurrentUrl() {
        String result = null;
        if (-1 == segmentIndex) {
            result = url;
        } else if (urls != null && segmentIndex >= 0 && segmentIndex < urls.length) {
            result = urls[segmentIndex];
        }
        return result;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String value) {
        checksum = value;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int value) {
        progress = value;
    }

    public int getPageOffset() {
        return pageOffset;
    }

    public void setPageOffset(int param) {
        pageOffset = param;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int param) {
        errorCode = param;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean value) {
        finished = value;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean value) {
        cancelled = value;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String value) {
        url = value;
    }

    public String getUrlString() {
        return urlString;
    }

    /**
     * Splitting "a,b" gives ["a","b"]. String.split also drops trailing empty pieces, so "a,b,"
     * gives the same two urls.
     */
    public void setUrlString(String value) {
        urlString = value;
        if (value == null) {
            urls = null;
            return;
        }
        urls = value.split(",");
    }

    /**
     * Joins with commas and no trailing separator, so ["a","b"] becomes "a,b"; an empty array
     * gives "".
     */
    public void setUrls(String[] value) {
        urls = value;
        if (urls == null) {
            urlString = null;
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0, size = urls.length; i < size; i++) {
            builder.append(urls[i]);
            if (i < size - 1) {
                builder.append(',');
            }

        }
        urlString = builder.toString();
    }

    /**
     * Falls back to the current url, which may be null, when StringUtils.isEmpty reports
     * customName empty.
     */
    public String getDisplayName() {
        if (StringUtils.isEmpty((CharSequence) customName)) {
            return getCurrentUrl();
        }
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public int getSegmentCount() {
        return segmentCount;
    }

    public void setSegmentCount(int param) {
        segmentCount = param;
    }

    public int getSegmentIndex() {
        return segmentIndex;
    }

    public void setSegmentIndex(int param) {
        segmentIndex = param;
    }

    public void setSupportsResume(boolean param) {
        supportsResume = param;
    }

    /**
     * Bytes left in the active size: with segmented false, fileSize 5000 and progress 1200, it
     * returns 3800.
     */
    public int getRemaining() {
        return -getProgress() + (segmented ? getSegmentSize() : getFileSize());
    }

    /**
     * Moves only forward, and only in segment mode: from -1 it never advances. With three urls,
     * index 0 goes to 1 and then 2, after which it returns false. Each step restarts pageOffset at
     * 0.
     */
    public boolean advanceSegment() {
        boolean success = false;
        if (urls != null && segmentIndex >= 0 && segmentIndex < urls.length - 1) {
            segmentIndex++;
            pageOffset = 0;
            success = true;
        }
        return success;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String param) {
        remark = param;
    }

    public String[][] getErrorInfos() {
        return errorInfos;
    }

    public String[] getReportFields() {
        return reportFields;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    public void setRetryTimes(int param) {
        retryTimes = param;
    }

    public boolean hasErrorInfos() {
        return errorInfos != null;
    }

    public void startSpeedTimer() {
        speedTimer.startTiming();
    }

    public void stopSpeedTimer() {
        speedTimer.stopTiming();
    }

    public void resetSpeedMeter() {
        speedMeter.resetMeasure();
    }

    public void startSpeedMeter() {
        speedMeter.startMeasure();
    }

    public void stopSpeedMeter() {
        speedMeter.stopMeasure();
    }

    /**
     * Average kb/s over all timed periods of the SpeedTimer, or 0 when no period has been timed.
     */
    public String timerSpeedText() {
        return speedTimer.getSpeedText();
    }

    /**
     * Rolling bytes-per-second text from the SpeedMeter; a call may also restart the meter's
     * sample.
     */
    public String meterSpeedText() {
        return speedMeter.getSpeedText();
    }

    /**
     * Treats segmentCount as the segment length: progress 2500 with count 1000 gives index 2 and
     * offset 500. A count of 0 or less leaves both fields untouched rather than divide by zero.
     */
    public void computeSegments() {
        if (segmentCount > 0) {
            segmentIndex = progress / segmentCount;
            pageOffset = progress % segmentCount;
        }
    }

    /**
     * Returns to single-url mode, where the offset is the whole progress.
     */
    public void resetSegments() {
        segmentIndex = -1;
        pageOffset = progress;
    }

    /**
     * Segments before the last are segmentCount long. The last is what remains of the active size,
     * so 2500 with count 1000 gives 500 and 3000 gives 1000. When segmentIndex is not -1, urls must be
     * non-null.
     */
    public int getCurrentSegmentSize() {
        int size = 0;
        if (-1 == segmentIndex) {
            size = segmented ? segmentSize : fileSize;
        } else {
            if (segmentIndex < urls.length - 1) {
                size = segmentCount;
            } else {
                size = segmented ? segmentSize: fileSize;
                size = (size - 1) % segmentCount + 1;
            }
        }
        return size;
    }

    /**
     * Single-url mode is aligned only at progress 0. Segment mode is aligned when progress is a
     * multiple of segmentCount, e.g. 2000 with 1000. segmentCount must be non-zero here because
     * the modulo divides by it.
     */
    public boolean isAligned() {
        return getSegmentIndex() == -1 ? getProgress() == 0 : getProgress() % segmentCount == 0;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String value) {
        sourceId = value;
    }

    public boolean isSegmented() {
        return segmented;
    }

    public void setSegmented(boolean param) {
        segmented = param;
    }

    public int getSegmentSize() {
        return segmentSize;
    }

    public void setSegmentSize(int param) {
        segmentSize = param;
    }

    public String getAlternateUrl() {
        return alternateUrl;
    }

    public void setAlternateUrl(String value) {
        alternateUrl = value;
    }

    /**
     * Segmented tasks measure against segmentSize and others against the base fileSize;
     * getRemaining and the error rows make the same choice.
     */
    public int getActiveSize() {
        return segmented ? segmentSize : fileSize;
    }

    /**
     * Shallow clone: primitive and string values are shared, and the copy gets its own timer and
     * meter so speeds are not mixed. errorInfos gets a new outer array, but its rows and any other
     * array, such as urls, stay shared. If cloning throws, the failure is logged and a blank task
     * is returned instead.
     */
    public DownloadTask copyTask() {
        DownloadTask task = null;
        try {
            task = (DownloadTask) super.clone();
            task.speedTimer = new SpeedTimer();
            task.speedMeter = new SpeedMeter(task);
            if (errorInfos != null) {
                task.errorInfos = errorInfos.clone();
            }
        } catch (Exception e) {
            Logger.logException(e);
            task = new DownloadTask();
        }
        return task;
    }

    /**
     * Copies identity, size, status and a few segment settings from src. Progress, urls, segment
     * position, checksum and error data stay as they were.
     */
    public void copyFrom(DownloadTask src) {
        fileSize = src.fileSize;
        fileName = src.fileName;
        totalSize = src.totalSize;
        status = src.status;
        filePath = src.filePath;
        id = src.id;
        appName = src.appName;
        packageName = src.packageName;
        packageVersionCode = src.packageVersionCode;
        versionName = src.versionName;
        finished = src.finished;
        segmented = src.segmented;
        segmentSize = src.segmentSize;
        alternateUrl = src.alternateUrl;
    }

    /**
     * Builds a task through setters, so an item with status 1 starts the speed meter and its
     * urlString is split into urls. An ExtendedItem adds three values: hidden becomes segmented,
     * count becomes segmentSize and subtitle becomes alternateUrl.
     */
    public static DownloadTask fromItem(AppInfo item) {
        DownloadTask task = new DownloadTask();
        task.setAppName(item.getAppName());
        task.setFileSize(item.getFileSize());
        task.setVersionName(item.getVersionName());
        task.setPackageVersionCode(item.getPackageVersionCode());
        task.setPackageName(item.getPackageName());
        task.setId(item.getId());
        task.setFilePath(item.getFilePath());
        task.setStatus(item.getStatus());
        task.setFileName(item.getFileName());
        task.setUrl(item.getUrl());
        task.setUrlString(item.getUrlString());
        task.setSourceId(item.getSourceId());
        task.setExtraInfo(item.getExtraInfo());
        if (item instanceof ExtendedItem) {
            task.setSegmented(((ExtendedItem) item).isHidden());
            task.setSegmentSize(((ExtendedItem) item).getCount());
            task.setAlternateUrl(((ExtendedItem) item).getSubtitle());
        }
        return task;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The base part goes first, then twenty task fields, and DownloadTaskCreator.readTask must
     * read them in this exact order. Speed objects, urls, customName, remark, retryTimes and the
     * error and report arrays are not written.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeLong(id);
        out.writeString(filePath);
        out.writeString(fileName);
        out.writeInt(status);
        out.writeLong(totalSize);
        out.writeString(checksum);
        out.writeInt(progress);
        out.writeInt(pageOffset);
        out.writeInt(errorCode);
        out.writeByte(finished ? (byte) 1 : (byte) 0);
        out.writeByte(cancelled ? (byte) 1 : (byte) 0);
        out.writeString(url);
        out.writeString(urlString);
        out.writeInt(segmentCount);
        out.writeInt(segmentIndex);
        out.writeByte(supportsResume ? (byte) 1 : (byte) 0);
        out.writeString(sourceId);
        out.writeByte(segmented ? (byte) 1 : (byte) 0);
        out.writeInt(segmentSize);
        out.writeString(alternateUrl);
    }

    /**
     * Feeds both meters. The timer keeps a running total for its average, while the meter's count
     * is cleared at each startMeasure and so covers only the current sample.
     */
    public void addDownloadedBytes(long size) {
        speedTimer.downloadedBytes += size;
        speedMeter.sampleBytes += size;
    }

    public void addError(String error, ApnInfo apn) {
        addErrorEntry(-1, error, "", apn);
    }

    /**
     * Keeps at most six rows: the table is created on first use with errorIndex -1, and each call
     * fills the next slot. Once slot 5 is used, later calls log a warning and drop the entry. Each
     * row is a snapshot of fourteen strings: index, error, display name, progress, active size,
     * segment state, error code, message, APN name, proxy and port (empty strings when apn is
     * null) and remark.
     */
    public void addErrorEntry(int index, String error, String errorMsg, ApnInfo apn) {
        if (errorInfos == null) {
            errorInfos = new String[][] {null, null, null, null, null, null};
            errorIndex = -1;
        }
        boolean full = errorIndex >= errorInfos.length - 1;
        if (full) {
            Logger.logWarning(" the error info array is full!");
            return;
        }
        String[] errorEntry = new String[14];
        errorEntry[0] = String.valueOf(index);
        errorEntry[1] = error;
        errorEntry[2] = getDisplayName();
        errorEntry[3] = String.valueOf(progress);
        errorEntry[4] = String.valueOf(getActiveSize());
        errorEntry[5] = String.valueOf(segmentCount);
        errorEntry[6] = String.valueOf(segmentIndex);
        errorEntry[7] = String.valueOf(pageOffset);
        errorEntry[8] = String.valueOf(errorCode);
        errorEntry[9] = errorMsg;
        if (apn != null) {
            errorEntry[10] = apn.getApn();
            errorEntry[11] = apn.getProxy();
            errorEntry[12] = String.valueOf(apn.getPort());
        } else {
            errorEntry[10] = "";
            errorEntry[11] = "";
            errorEntry[12] = "";
        }
        errorEntry[13] = remark;
        errorInfos[++errorIndex] = errorEntry;
    }

    /**
     * Overwrites the same five-slot array on every call. apn must be non-null, since its proxy and
     * port are read without a check.
     */
    public void fillReport(String type, String detail, ApnInfo apn) {
        if (reportFields == null) {
            reportFields = new String[5];
        }
        reportFields[0] = type;
        reportFields[1] = String.valueOf(totalSize);
        reportFields[2] = detail;
        reportFields[3] = apn.getProxy();
        reportFields[4] = String.valueOf(apn.getPort());
    }

}
