/*
 * Checks log tasks of class c built on a b owner over the app's MiPushLog folder. With external
 * storage mounted, the task's zip field ends on an existing file in .logcache under the external
 * files dir, and one entry appears under the MiPushLog log tag. With read-only storage, zip stays
 * null and no further entry appears. runTask calls b() then c() and reports whether a marker in
 * the owner's queue ran.
 */
package com.xiaomi.push.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LogTaskTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Runs b() then c(); true when c() ran the owner's queue again. */
	private boolean runTask(b owner, c task) throws Exception {
		// The marker's b() counts down the latch, so the wait succeeds only if the owner's queue
		// reaches this marker after the task's calls.
		final CountDownLatch queueRan = new CountDownLatch(1);
		owner.a.add(owner.new b_2() {
			public void b() {
				queueRan.countDown();
			}
		});
		task.b();
		task.c();
		// Waits at most five seconds; false means the queue did not run the marker in that time.
		return queueRan.await(5, TimeUnit.SECONDS);
	}

	@Test
	public void zipsLogsWhenStorageIsWritableAndQueuesTheUpload() throws Exception {
		File logs = new File(app.getFilesDir(), "MiPushLog");
		logs.mkdirs();
		FileWriter writer = new FileWriter(new File(logs, "push.log"));
		writer.write("connected\n");
		writer.close();
		// A window from one minute before now to one minute after, so the just-written push.log's
		// time lies inside it.
		Date from = new Date(System.currentTimeMillis() - 60000);
		Date to = new Date(System.currentTimeMillis() + 60000);
		b owner = new b(app);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		c task = new c(owner, 1 << 20, from, to, "https://upload", "token", true);
		assertTrue(runTask(owner, task));
		assertEquals(new File(app.getExternalFilesDir(null), ".logcache"), task.zip.getParentFile());
		assertTrue(task.zip.exists());
		// the upload was queued after the waiting task
		for (int i = 0; i < 100 && ShadowLog.getLogsForTag("MiPushLog").isEmpty(); i++) {
			Thread.sleep(20);
		}
		assertEquals(1, ShadowLog.getLogsForTag("MiPushLog").size());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		c readOnly = new c(owner, 1 << 20, from, to, "https://upload", "token", true);
		assertTrue(runTask(owner, readOnly));
		assertNull(readOnly.zip);
		// Still one entry: the read-only run added none.
		assertEquals(1, ShadowLog.getLogsForTag("MiPushLog").size());
	}
}
