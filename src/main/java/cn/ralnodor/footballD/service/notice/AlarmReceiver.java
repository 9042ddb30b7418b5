/*
 * Receives the repeating alarm broadcast and passes it to NoticeManager.requestRefresh, which
 * polls through the bound service or by broadcast.
 */
package cn.ralnodor.footballD.service.notice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.ralnodor.footballD.util.Logger;

/**
 * 可在闹钟广播中进行获取新消息的操作
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logDebug("onReceive ->footballD收到定时获取消息");
        NoticeManager.requestRefresh(context);
    }
}
