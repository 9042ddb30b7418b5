/*
 * Runs background work on two thread pools, a normal one and a larger one, and posts work to the
 * main thread through a Handler. Each pool and the Handler is created on first use and reused
 * after that.
 */
package cn.ralnodor.footballD.util;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskRunner {

	private static ScheduledThreadPoolExecutor scheduler = null;
	private static Handler mainHandler = null;
	private static List<Runnable> pendingTasks = null;
	private static Handler altHandler = null;
	private static ExecutorService normalPool = null;
	private static ExecutorService largePool = null;

	public static void execute(Runnable task) {
		ensureNormalPool();
		normalPool.execute(task);
	}

	public static void executeLarge(Runnable task) {
		ensureLargePool();
		largePool.execute(task);
	}

	private static void ensureNormalPool() {
		if (normalPool == null) {
			// With an unbounded queue, the executor adds threads past the core size only when the
			// queue is full, which never happens here. At most 5 tasks run at once in this pool,
			// and 10 in the large pool.
			normalPool = new ThreadPoolExecutor(5, 10, 60, TimeUnit.SECONDS,
					new LinkedBlockingQueue<Runnable>(),
					Executors.defaultThreadFactory());
		}
	}

	private static void ensureLargePool() {
		if (largePool == null) {
			largePool = new ThreadPoolExecutor(10, 15, 60, TimeUnit.SECONDS,
					new LinkedBlockingQueue<Runnable>(),
					Executors.defaultThreadFactory());
		}
	}

	/**
	 * The delay is in milliseconds and comes first, the reverse of Handler.postDelayed's argument
	 * order.
	 */
	public static void postDelayed(long delay, Runnable runnable) {
		ensureMainHandler();
		mainHandler.postDelayed(runnable, delay);
	}

	public static void post(Runnable runnable) {
		ensureMainHandler();
		mainHandler.post(runnable);
	}

	private static void ensureMainHandler() {
		if (mainHandler == null) {
			// Bound to the main looper, so posted work runs on the UI thread no matter which
			// thread calls post.
			mainHandler = new Handler(Looper.getMainLooper());
		}
	}

}
