/*
 * Plain holder for a named record with a path, a size and two time values, each with its own
 * getter and setter.
 */
package unnamed;

public class StatsRecord {
    private String name;
    private String path;
    private long size;
    private long lastModified;
    private long createdTime;

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public long getLastModified() {
        return lastModified;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public String getPath() {
        return path;
    }

    public void setName(String param) {
        name = param;
    }

    public void setPath(String value) {
        path = value;
    }

    public void setSize(long value) {
        size = value;
    }

    public void setLastModified(long value) {
        lastModified = value;
    }

    public void setCreatedTime(long value) {
        createdTime = value;
    }

}
