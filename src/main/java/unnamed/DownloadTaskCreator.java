/*
 * Rebuilds DownloadTask objects from a Parcel. readTask first reads seven base values through
 * setters (app name, package name, version code, version name, file size, extra info and note). It
 * then reads the task's own fields in the order DownloadTask.writeToParcel writes them after its
 * super call.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

final class DownloadTaskCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel in) {
        return readTask(in);
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }

    public DownloadTask readTask(Parcel in) {
        DownloadTask task = new DownloadTask();
        task.setAppName(in.readString());
        task.setPackageName(in.readString());
        task.setPackageVersionCode(in.readInt());
        task.setVersionName(in.readString());
        task.setFileSize(in.readInt());
        task.setExtraInfo(in.readString());
        task.setNote(in.readString());
        // Fields from here on are assigned directly, bypassing setter side effects such as
        // setStatus restarting the speed meter.
        task.id = in.readLong();
        task.filePath = in.readString();
        task.fileName = in.readString();
        task.status = in.readInt();
        task.totalSize = in.readLong();
        task.checksum = in.readString();
        task.progress = in.readInt();
        task.pageOffset = in.readInt();
        task.errorCode = in.readInt();
        // Booleans travel as one byte each, 1 for true, so any other byte reads back as false.
        task.finished = in.readByte() == 1;
        task.cancelled = in.readByte() == 1;
        task.url = in.readString();
        task.urlString = in.readString();
        task.segmentCount = in.readInt();
        task.segmentIndex = in.readInt();
        task.supportsResume = in.readByte() == 1;
        task.sourceId = in.readString();
        task.segmented = in.readByte() == 1;
        task.segmentSize = in.readInt();
        task.alternateUrl = in.readString();
        return task;
    }

    public DownloadTask[] createArray(int size) {
        return new DownloadTask[size];
    }

}
