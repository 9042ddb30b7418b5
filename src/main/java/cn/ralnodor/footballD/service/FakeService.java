/*
 * Placeholder foreground service. On creation it goes foreground with notification id
 * Integer.MAX_VALUE, the same id CorePollService uses. It then waits through LocalBroadcastManager
 * for the stop action that CorePollService sends; on receipt it stops itself and unregisters.
 */
package cn.ralnodor.footballD.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

/**
 * 前台占位Service，收到停止广播后结束
 */
@Deprecated
public class FakeService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(Integer.MAX_VALUE, new Notification());
        IntentFilter intentFilter = new IntentFilter("cn.ralnodor.footballID.action.STOP_SERVICE_ACTION");
        stopReceiver = new StopReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(stopReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true also removes the notification posted by startForeground.
        stopForeground(true);
    }

    private StopReceiver stopReceiver;

    class StopReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("cn.ralnodor.footballID.action.STOP_SERVICE_ACTION")) {
                stopSelf();
                // Unregisters right after stopSelf, so later stop broadcasts are not received.
                LocalBroadcastManager.getInstance(FakeService.this).unregisterReceiver(stopReceiver);
            }
        }
    }

}
