/*
 * Runs as a foreground service that polls for new notices while the user is logged in. On creation
 * it sets a repeating wake-up alarm aimed at AlarmReceiver, polls once, and registers a receiver
 * for the SHUTDOWN and REQUEST broadcasts; onDestroy undoes the alarm and the receivers. Polls
 * arrive by the REQUEST broadcast, by the AIDL onNotice call, and by the alarm through
 * NoticeManager. pollNotices is synchronized, so two of these paths cannot pull at the same
 * moment.
 */
package cn.ralnodor.footballD.service.notice;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.RemoteException;

import cn.ralnodor.footballD.INoticeService;
import cn.ralnodor.footballD.MainApp;
import cn.ralnodor.footballD.service.KeepAliveService;
import cn.ralnodor.footballD.service.NoticeReceiver;

import java.lang.ref.WeakReference;

/**
 * 用于获取新消息通知的服务
 */
public class NoticeService extends Service {

    private AlarmManager alarmManager;
    private NoticeReceiver notifier;

    private final IBinder binder = new NoticeBinder(this);

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        notifier = new NoticeReceiver(this);

        startForeground(1, new Notification());
        KeepAliveService.scheduleRestart(false, this);

        scheduleAlarm();
        pollNotices();

        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.ralnodor.footballD.SHUTDOWN");
        filter.addAction("cn.ralnodor.footballD.REQUEST");

        registerReceiver(requestReceiver, filter);
    }

    @Override
    public void onDestroy() {
        cancelAlarm();
        notifier.unregister();
        unregisterReceiver(requestReceiver);
        super.onDestroy();
    }

    private void scheduleAlarm() {
        // 先取消
        cancelAlarm();

        // The first alarm fires one second from now and then every 300000 ms. cancelAlarm builds
        // the same PendingIntent through alarmIntent, so the cancel reaches the earlier schedule.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000,
                // 间隔5分钟
                5*60*1000, alarmIntent());
    }

    private void cancelAlarm() {
        alarmManager.cancel(alarmIntent());
    }

    /**
     * The same component and request code 0 give an equal PendingIntent on each call, which is how
     * cancelAlarm finds the one passed to setRepeating.
     */
    private PendingIntent alarmIntent() {
        Intent intent = new Intent(this, AlarmReceiver.class);
        return PendingIntent.getBroadcast(
                this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    // 不能多次获取
    private synchronized void pollNotices() {
        if (MainApp.getInstance().isLoggedIn()) {
            notifier .pullNotices();
        }
    }

    private final BroadcastReceiver requestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("cn.ralnodor.footballD.SHUTDOWN".equals(action)) {
                stopSelf();
            } else if ("cn.ralnodor.footballD.REQUEST".equals(action)) {
                pollNotices();
            }
        }
    };

    /**
     * 通过AIDL触发获取消息、重设定时闹钟
     */
    private static class NoticeBinder extends INoticeService.Stub {

        /**
         * A weak reference, so this binder object does not by itself keep the service instance
         * reachable.
         */
        WeakReference<NoticeService> service;

        NoticeBinder(NoticeService service) {
            this.service = new WeakReference<>(service);
        }

        @Override
        public void onNotice() throws RemoteException {
            service.get().pollNotices();
        }

        @Override
        public void onNoticeCleared() throws RemoteException {
            service.get().scheduleAlarm();
        }
    }
}
