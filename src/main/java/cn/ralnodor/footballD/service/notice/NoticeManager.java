/*
 * Keeps one process-wide handle to the notice service and routes refresh requests through it.
 * bindWithCallback starts the service, records a wrapper for each Context and binds. The wrapper's
 * connection callbacks set or clear the shared static binder. requestRefresh uses that binder when
 * it is set and otherwise sends the REQUEST broadcast. unbind drops a Context's wrapper and clears
 * the binder once no Context is left.
 */
package cn.ralnodor.footballD.service.notice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import cn.ralnodor.footballD.INoticeService;

import java.util.HashMap;

/**
 * 引导式的管理消息系统
 * 请求绑定，通过AIDL调用通知服务刷新；
 * 提供刷新接口，有AIDL绑定则直接提交刷新；
 * 提供上下文的关闭，若最后一个关闭则关闭绑定
 */
public class NoticeManager {

    /**
     * Set by any wrapper's onServiceConnected and cleared on disconnect or when the last Context
     * unbinds; shared by all callers.
     */
    public static INoticeService binder = null;
    private static HashMap<Context, ConnectionWrapper> connections =
            new HashMap<>();

    public static boolean bind(Context context) {
        return bindWithCallback(context, null);
    }

    /**
     * A started service stays alive after unbinding, and with flags 0 the bind alone would not
     * create it. Binding the same Context twice replaces its map entry, so only the latest wrapper
     * is unbound later.
     */
    public static boolean bindWithCallback(Context context, ServiceConnection conn) {
        context.startService(new Intent(context, NoticeService.class));
        ConnectionWrapper wrapper = new ConnectionWrapper(conn);
        connections.put(context, wrapper);

        return context.bindService(new Intent()
                .setClass(context, NoticeService.class), wrapper, 0);
    }

    public static void unbind(Context context) {
        ConnectionWrapper wrapper = connections.remove(context);
        if (wrapper != null) {
            context.unbindService(wrapper);
            if (connections.isEmpty()) {
                binder = null;
            }
        }
    }

    /**
     * Without a binder, the broadcast still reaches a running service, which registers a receiver
     * for this action. A RemoteException is only printed, and the broadcast is not tried after it.
     */
    public static void requestRefresh(Context context) {
        if (binder != null) {
            try {
                binder.onNotice();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }

        context.sendBroadcast(new Intent("cn.ralnodor.footballD.REQUEST"));
    }

    private static class ConnectionWrapper implements ServiceConnection {
        ServiceConnection callback;
        ConnectionWrapper(ServiceConnection callback) {
            this.callback = callback;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // binder的对象
            binder = INoticeService.Stub.asInterface(service);
            if(callback != null) {
                callback.onServiceConnected(name, service);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (callback != null) {
                callback.onServiceDisconnected(name);
            }
            binder = null;
        }
    }
}
