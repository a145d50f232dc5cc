/*
 * Filters a cache directory listing before deletion. When built with excludeApk it refuses names
 * ending in .apk or .apk.go. It also refuses any file whose path equals the checksum string of a
 * download task held by DownloadManager, and accepts everything else.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

class CacheFileFilter implements FileFilter {
    final SettingsDialogController owner;
    final boolean excludeApk;

    CacheFileFilter(SettingsDialogController owner, boolean excludeApk) {
        this.owner = owner;
        this.excludeApk = excludeApk;
    }

    @Override
    public boolean accept(File file) {
        if (excludeApk
                && (file.getName().endsWith(".apk") || file
                        .getName().endsWith(".apk.go"))) {
            return false;
        } else {
            List<DownloadTask> downloads = DownloadManager
                    .getInstance(owner.activity).getAllDownloads();
            // The download list is fetched again on every accept call, so each listed file is
            // checked against the current tasks.
            for (DownloadTask download : downloads) {
                if (file.getPath().equals(download.getChecksum())) {
                    return false;
                }
            }
            return true;
        }
    }
}
