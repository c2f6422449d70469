/*
 * Orders files newest first by a time cached per File.
 */
package net.sf.lanlalor.report;

import java.io.File;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.sf.lanlalor.util.Utils;

class LastModifiedComparator implements Comparator<File> {
	Map<File, Long> times = new HashMap<File, Long>();

	public int compare(File o1, File o2) {
		long diff = getTime(o1) - getTime(o2);
		// Returns only the sign, so a large millisecond gap cannot be cut to a wrong int. Times
		// 2000 and 1000 give diff 1000, so -1 and the newer file sorts first.
		return (diff == 0) ? 0 : (diff < 0) ? 1 : -1;
	}

	/**
	 * A date parsed from the file name wins; if there is none, the file's modification time is
	 * used. Each result is cached.
	 */
	public long getTime(File f) {
		Long l = times.get(f);
		if (l == null) {
			Date date = Utils.getDateFromFileName(f.getName());
			l = date != null ? date.getTime() : f.lastModified();
			times.put(f, l);
		}
		return l;
	}
}
