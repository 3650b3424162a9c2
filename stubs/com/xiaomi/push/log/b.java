package com.xiaomi.push.log;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Xiaomi push SDK's log uploader (not served by the registries; the push server is
 * not rebuilt): a queue of log tasks run one after another on a worker thread. Its upload task
 * keeps the zip here: nothing is sent anywhere.
 */
class b {
	private static final ScheduledExecutorService WORKER = Executors.newSingleThreadScheduledExecutor();

	final Context b_3;

	final ConcurrentLinkedQueue<b_2> a = new ConcurrentLinkedQueue<b_2>();

	b(Context context) {
		b_3 = context;
	}

	/** A log task: b() does its work, then c() follows it up. */
	abstract class b_2 {
		public abstract void b();

		public void c() {
		}
	}

	/** The upload task of a zip of logs; where it would go is of no use here, only the zip is kept. */
	class c extends b_2 {
		final File file;

		c(String url, String token, File file, boolean force) {
			this.file = file;
		}

		@Override
		public void b() {
			Log.i("MiPushLog", "upload of " + file + " kept by the stand-in, nothing sent");
		}
	}

	/** Runs the queued tasks, each b() then its c(), after the delay. */
	static void access$3100(final b owner, long delay) {
		WORKER.schedule(new Runnable() {
			public void run() {
				for (b_2 task = owner.a.poll(); task != null; task = owner.a.poll()) {
					task.b();
					task.c();
				}
			}
		}, delay, TimeUnit.MILLISECONDS);
	}
}
