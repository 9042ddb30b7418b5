/*
 * Restarts listed services from a repeating alarm. scheduleRestart arms a wakeup alarm every 9 s
 * that broadcasts restartAction to this receiver. Each delivery waits 2 s inside a TaskRunner job,
 * then starts any listed service that ActivityManager doesn't report as running. If one had to be
 * started, the alarm is armed again. The list holds only NoticeService.
 */
package cn.ralnodor.footballD.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import cn.ralnodor.footballD.service.notice.NoticeService;
import cn.ralnodor.footballD.util.TaskRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * KeepAliveService，用于监控Service的可用性，如果Service不可用就重新启动
 * 通过alarmManager每9秒检查一次。
 *
 */
public class KeepAliveService extends BroadcastReceiver {
	private static List<Class<?>> serviceClasses = new ArrayList<Class<?>>(Arrays.<Class<?>>asList(NoticeService.class));
	/**
	 * The action is this class's fully qualified name; onReceive ignores broadcasts with any other
	 * action.
	 */
	static final String restartAction = KeepAliveService.class.getName();

	@Override
	public void onReceive(final Context context, final Intent intent) {
		TaskRunner.execute(new Runnable() {
			public void run() {
				// 延迟执行
				SystemClock.sleep(2000);

				if (intent.getAction().equals(restartAction)) {
					Boolean hasStopped = false;
					for (Iterator<Class<?>> it = serviceClasses.iterator(); it.hasNext();) {
						@SuppressWarnings("rawtypes")
						Class serviceClass = it.next();
						// check service state
						if (!isServiceRunning(context, serviceClass.getName())) {
							context.startService(new Intent(context, serviceClass));
							hasStopped = true;
						}
					}
					if (hasStopped) {
						scheduleRestart(false, context);
					}
				}
			}
		});
	}

	/**
	 * 判断Service是否还存活
	 * 
	 * @param context
	 * @param serviceName
	 */
	public static boolean isServiceRunning(Context context, String serviceName) {
		try {
			ActivityManager activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			// Asks for up to 1000 running services and matches by class name only; any exception
			// is swallowed and reported as not running, which leads onReceive to start the
			// service.
			ArrayList<RunningServiceInfo> serviceInfos = (ArrayList<RunningServiceInfo>) activityManager
					.getRunningServices(1000);
			for (int i = 0; i < serviceInfos.size(); i++) {
				if (serviceInfos.get(i).service.getClassName().equals(serviceName) == true) {
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * 可选地立即启动各Service，并设置每9秒重复的检查闹钟
	 * 
	 * @param immediate
	 * @param context
	 */
	public static void scheduleRestart(boolean immediate, Context context) {
		if (immediate) {
			for (Iterator<Class<?>> it = serviceClasses.iterator(); it.hasNext();) {
				@SuppressWarnings("rawtypes")
				Class serviceClass = it.next();
				context.startService(new Intent(context, serviceClass));
			}
		}
		Intent intent = new Intent(context, KeepAliveService.class);
		intent.setAction(restartAction);
		// Request code 0 and no flags give the same PendingIntent on every call, so setRepeating
		// replaces the earlier alarm instead of adding one; the first fire is now, then every 9000
		// ms of elapsed time, waking the device.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		long currentTime = SystemClock.elapsedRealtime();
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, currentTime, 9 * 1000, pendingIntent);
	}
}
