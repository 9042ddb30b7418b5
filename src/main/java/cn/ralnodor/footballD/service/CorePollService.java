/*
 * Polls notices on a timer. A Timer ticks every 1500 ms and each tick adds to a counter. Once the
 * counter reaches five minutes and a user is logged in, the pull is posted to the main thread and
 * the counter resets. On creation the service enters the foreground and sends the local stop
 * broadcast that FakeService listens for.
 */
package cn.ralnodor.footballD.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import cn.ralnodor.footballD.MainApp;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 消息轮询Service
 *
 */
@Deprecated
public class CorePollService extends Service {
	/** 轮询检测的时间间隔 */
	private final int pollCheckInterval = 1500;
	/** 轮询时间间隔 */
	private final int pollInterval = 1000 * 60 * 5;
	
	private Handler mainHandler;	
	private NoticeReceiver pollWorker;
	/** 定时器 */
	private Timer pollTimer = new Timer();
	private int pollIntervalMs;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mainHandler = new Handler(Looper.getMainLooper());
		pollWorker = new NoticeReceiver(this);
		// Starting at the full interval makes the first tick, at time 0, poll at once if a user is
		// logged in.
		pollIntervalMs = pollInterval;
		schedulePoll();
		
		startForeground(Integer.MAX_VALUE, new Notification());
		
		// send broadcast
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("cn.ralnodor.footballID.action.STOP_SERVICE_ACTION"));
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		pollTimer.cancel();
		pollWorker.unregister();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return Service.START_STICKY;
	}
	
	/**
	 * 设置任务，起始时间0，间隔一段时间check一次当前的时间，不到notice轮询的时间就不启动
	 */
	private void schedulePoll() {
		pollTimer.schedule(new TimerTask() {
			public void run() {
				checkAndPoll();
			}
			
		}, 0, pollCheckInterval);
	}
	
	/**
	 * 检测当前时间间隔，到了就校验一次
	 */
	private synchronized void checkAndPoll() {
		// While logged out the counter keeps growing, so the first tick after login polls; after a
		// reset the next poll comes 200 ticks later (200 × 1500 ms = 5 minutes).
		this.pollIntervalMs += pollCheckInterval;
		if (pollIntervalMs >= pollInterval && MainApp.getInstance().isLoggedIn()) {
			mainHandler.post(new Runnable() {
				public void run() {
					pollWorker.pullNotices();
				}
			});
			// 轮询完重置间隔时间
			pollIntervalMs = 0;
		}
	}
}
