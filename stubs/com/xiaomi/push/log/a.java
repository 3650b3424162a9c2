package com.xiaomi.push.log;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the Xiaomi push SDK's log zipper (not served by the registries): zips the app's push
 * log files (files/MiPushLog) last written in a period.
 */
class a {
	private long limit = Long.MAX_VALUE;

	/** The most bytes of log files that go into one zip. */
	void a(int limit) {
		this.limit = limit;
	}

	/** Zips the log files of [from, to] into folder, within the limit; null when there is nothing. */
	File a(Context context, Date from, Date to, File folder) {
		File[] logs = new File(context.getFilesDir(), "MiPushLog").listFiles();
		List<File> chosen = new ArrayList<File>();
		long total = 0;
		for (File log : logs == null ? new File[0] : logs) {
			long modified = log.lastModified();
			if (log.isFile() && modified >= from.getTime() && modified <= to.getTime() && total + log.length() <= limit) {
				chosen.add(log);
				total += log.length();
			}
		}
		if (chosen.isEmpty()) {
			return null;
		}
		File zip = new File(folder, "log_" + from.getTime() + "_" + to.getTime() + ".zip");
		try {
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
			try {
				byte[] buffer = new byte[8192];
				for (File log : chosen) {
					out.putNextEntry(new ZipEntry(log.getName()));
					InputStream in = new FileInputStream(log);
					try {
						for (int n; (n = in.read(buffer)) > 0; ) {
							out.write(buffer, 0, n);
						}
					} finally {
						in.close();
					}
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			zip.delete();
			return null;
		}
		return zip;
	}
}
