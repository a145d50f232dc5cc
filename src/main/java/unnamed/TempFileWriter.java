/*
 * Writes downloaded bytes for a DownloadThread into a random-access file at the task's getChecksum
 * path, presized to the total byte count. open must run before writeBytes.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

class TempFileWriter {
	
	final DownloadThread owner;
	
	private RandomAccessFile file;
	
	TempFileWriter(DownloadThread pparent) {
		this.owner = pparent;
		this.file = null;
	}
	
	final void open() throws IOException {
		this.file = createFile(owner.task.getChecksum(), owner.getTotalBytes());
		if (null == this.file) {
			throw new IOException();
		}
		// Seeking to the saved progress resumes a partial download: with progress 4096, the next
		// write lands at byte 4096.
		this.file.seek(owner.task.getProgress());
	}
	
	private RandomAccessFile createFile(String path, long totalSize) {
		File file = new File(path);
		RandomAccessFile raf = null;
		try {
			file.createNewFile();
			raf = new RandomAccessFile(file, "rw");
			raf.setLength(totalSize);
		} catch (IOException e) {
			Logger.error(e);
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException ignored) {
				}
				// A null return makes open throw IOException.
				raf = null;
			}
		}
		return raf;
	}
	
	void writeBytes(byte[] temp, int len) throws IOException {
		this.file.write(temp, 0, len);
	}
	
	final void close() throws IOException {
		if (this.file != null) {
			this.file.close();
			// Nulling the field makes a second close do nothing.
			this.file = null;
		}
	}
	
}
