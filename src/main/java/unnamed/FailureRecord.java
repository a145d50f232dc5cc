/*
 * Immutable record of one failed connection, rebuilt by HttpRequestManager.loadRecords from one
 * six-field line of its failure file. The fields are set only in the constructor and have no
 * setters.
 */
package unnamed;

/**
 * One failed connection as HttpRequestManager records it and ConnFailureReportRequest reports it.
 */
public class FailureRecord {
    private final String host;
    private final int    port;
    private final int    networkType;
    /**
     * Either -1 for a connection that threw an I/O error, or the HTTP status of a download that
     * was neither 200 nor 206.
     */
    private final int    errorCode;
    private final long   duration;
    private final long   timestamp;

    public FailureRecord(String host, int port, int networkType, int errorCode, long duration, long timestamp) {
        this.host = host;
        this.port = port;
        this.networkType = networkType;
        this.errorCode = errorCode;
        this.duration = duration;
        this.timestamp = timestamp;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public int getNetworkType() {
        return networkType;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public long getDuration() {
        return duration;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
