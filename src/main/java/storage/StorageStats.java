package storage;

import android.os.StatFs;

/**
 * Size and free space of the file system that holds a path; 0 where it can't be read.
 */
public class StorageStats {

	final StatFs stat;

	public StorageStats(String path) {
		StatFs s = null;
		try {
			s = new StatFs(path);
		} catch (Exception e) { }
		stat = s;
	}

	public long getBlockCountLong() {
		return stat == null ? 0 : stat.getBlockCountLong();
	}

	public long getBlockSizeLong() {
		return stat == null ? 0 : stat.getBlockSizeLong();
	}

	public long getAvailableBlocksLong() {
		return stat == null ? 0 : stat.getAvailableBlocksLong();
	}
}
