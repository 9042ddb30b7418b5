/*
 * Pulls the notice list from the server and turns each notice into a status-bar notification, a
 * stored counter, a watermark sync or nothing. The same receiver then handles clicks on and
 * dismissals of those notifications. Comment, mention and system counts use fixed notification ids
 * and a per-type flag, so each type shows at most one notification until it is dismissed or
 * clicked. Every notification intent carries a random per-process token, and onReceive ignores
 * broadcasts without it. The constructor registers the receiver on the given context, and
 * unregister must be called once to release it.
 */
package cn.ralnodor.footballD.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import cn.ralnodor.footballD.MainApp;
import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.persis.image.WaterMarkSync;
import cn.ralnodor.footballD.persis.setting.AppSettings;
import cn.ralnodor.footballD.remote.api.PullNoticeList;
import cn.ralnodor.footballD.remote.pojo.ListPagePojo;
import cn.ralnodor.footballD.remote.pojo.NoticePojo;
import cn.ralnodor.footballD.ui.page.nav.PageNavigator;
import cn.ralnodor.footballD.util.Logger;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.security.SecureRandom;
import java.util.List;

import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;

public class NoticeReceiver extends BroadcastReceiver {

    /**
     * These values are matched against NoticePojo.noticeType, both in pullNotices and in
     * onReceive.
     */
    private final int updateType = 1;
    private final int channelType = 2;
    private final int topicType = 3;
    private final int columnType = 4;
    private final int customType = 5;
    private final int watermarkType = 6;

    /**
     * Generic notices take ids and request codes from these counters. Each one advances by one per
     * notification, so earlier generic notifications stay visible and keep their own click intent.
     */
    private final int defaultNotificationId = 17;
    private final int defaultRequestCode = 4;
    private int nextNotificationId = defaultNotificationId;
    private int nextRequestCode = defaultRequestCode;
    /**
     * Comment, mention and system notifications reuse fixed ids and request codes, so a newer one
     * of the same type replaces the one already in the bar.
     */
    private final int commentNotifyId = 256;
    private final int atNotifyId = 257;
    private final int systemNotifyId = 258;
    private final int commentRequestCode = 512;
    private final int atRequestCode = 513;
    private final int systemRequestCode = 514;
    /**
     * Set to false once a notification of that type is shown. They return to true only when
     * onReceive sees that notification dismissed or clicked, which stops repeat pops on every
     * pull.
     */
    private boolean commentFlag = true;
    private boolean atFlag = true;
    private boolean systemFlag = true;

    /**
     * Generated once per process from a secure random long and put into every intent this class
     * builds. After a restart, notifications from the previous process no longer pass the check in
     * onReceive.
     */
    private static final String noticeToken = Long.toHexString(new SecureRandom().nextLong());

    private Context context;

    private NotificationManager notificationManager;
    private LocalBroadcastManager localBroadcastManager;
    AppSettings appSettings;

    private PullNoticeList noticeApi;

    /**
     * Registers this receiver for both the click action and the delete action on the given
     * context. It reads settings and the notification manager up front, so the receiver is usable
     * as soon as construction ends.
     */
    public NoticeReceiver(Context context) {
        this.context = context;
        appSettings = MainApp.getInstance().getDataManager();
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        localBroadcastManager = LocalBroadcastManager.getInstance(this.context);
        noticeApi = new PullNoticeList();

        IntentFilter noticeFilter = new IntentFilter("cn.ralnodor.footballID.action.NOTICE_PUSH_ACTION");
        IntentFilter deleteFilter = new IntentFilter("cn.ralnodor.footballID.action.BROADCAST_DELETED_ACTION");
        this.context.registerReceiver(this, noticeFilter);
        this.context.registerReceiver(this, deleteFilter);
    }

    /**
     * Sends the last stored watermark modify time with the request, then dispatches each returned
     * notice by type in the response callback. A page with a null list is ignored. Network errors
     * are only logged.
     */
    public void pullNotices() {
        noticeApi.getPullNoticeListParam().setWatermarkModifyTime(appSettings.getLastUpdateWaterTime().get());
        noticeApi.send(new Response.Listener<ListPagePojo<NoticePojo>>() {
            @Override
            public void onResponse(ListPagePojo<NoticePojo> page) {
                List<NoticePojo> noticeList = page.list;

                if (noticeList == null) return;
                Logger.logDebug("onReceive ->footballD获取到消息列表");

                for (NoticePojo notice : noticeList) {
                    MainApp app = MainApp.getInstance();
                    // Custom notices carry several counters at once and are handled only while a
                    // user is logged in. The title comes from a resource, and the content is
                    // rebuilt for each counter before its notification is shown.
                    if (notice.noticeType == customType && MainApp.getInstance().isLoggedIn()) {
                        notice.title = context.getString(R.string.notice_title);
                        // A count is new only if it is above the last count stored as cleared.
                        // With 3 cleared, a loaded 5 is stored and may notify, while a loaded 3
                        // does nothing. The bar notification also needs the global and per-type
                        // settings, the type flag, and app.isEnabled() to be false.
                        if (notice.newCustomCount > 0 && hasNewCount(appSettings.getClearCustomCount(), notice.newCustomCount)) {
                            appSettings.openEditor().newCustomCountPref().put(notice.newCustomCount).apply();
                            if (appSettings.getNotifyInBar().get()) {
                                if (appSettings.getNotifySystemType().get() && systemFlag && !app.isEnabled()) {
                                    notice.content = context.getString(R.string.notice_content, notice.newCustomCount, context.getString(R.string.notice_system_msg));
                                    showTypedNotification(notice, 12);
                                    systemFlag = false;
                                }
                            }
                        }
                        if (notice.newCommentCount > 0 && hasNewCount(appSettings.getClearCommentCount(), notice.newCommentCount)) {
                            appSettings.openEditor().newCommentCountPref().put(notice.newCommentCount).apply();
                            if (appSettings.getNotifyInBar().get()) {
                                if (appSettings.getNotifyCommentType().get() && commentFlag && !app.isEnabled()) {
                                    notice.content = context.getString(R.string.notice_content, notice.newCommentCount, context.getString(R.string.tab_title_comment));
                                    showTypedNotification(notice, 10);
                                    commentFlag = false;
                                }
                            }
                        }
                        if (notice.newAtCount > 0 && hasNewCount(appSettings.getClearAtCount(), notice.newAtCount)) {
                            appSettings.openEditor().newAtCountPref().put(notice.newAtCount).apply();
                            if (appSettings.getNotifyInBar().get()) {
                                if (appSettings.getNotifyAtMeType().get() && atFlag && !app.isEnabled()) {
                                    notice.content = context.getString(R.string.notice_content, notice.newAtCount, context.getString(R.string.notice_at_you_msg));
                                    showTypedNotification(notice, 11);
                                    atFlag = false;
                                }
                            }
                        }
                        // Follow counts are stored but never raise a notification.
                        if (notice.newFollowCount > 0) {
                            appSettings.openEditor().newFollowCountPref().put(notice.newFollowCount).apply();
                        }
                        // Sent after every custom notice, even if no count changed, so local
                        // listeners can re-read the stored counts.
                        localBroadcastManager.sendBroadcast(new Intent("local.NEW_GUIDE_COUNT_ACTION"));
                    } else if (notice.noticeType == watermarkType) {
                        // A positive watermarkFlag triggers a sync, and this type never notifies.
                        if (notice.watermarkFlag > 0) {
                            WaterMarkSync.getInstance().syncWaterMarks();
                        }
                    } else {
                        // Update, channel, topic and column notices notify only when needPop is
                        // positive and bar notifications are on. Any other type value still
                        // notifies, but logs no analytics event.
                        if (notice.needPop > 0 && appSettings.getNotifyInBar().get()) {
                            switch (notice.noticeType) {
                                case updateType:
                                    MobclickAgent.onEvent(context, "notice_listshow", "update");
                                    break;
                                case channelType:
                                    MobclickAgent.onEvent(context, "notice_listshow", "channel");
                                    break;
                                case topicType:
                                    MobclickAgent.onEvent(context, "notice_listshow", "topic");
                                    break;
                                case columnType:
                                    MobclickAgent.onEvent(context, "notice_listshow", "column");
                                    break;
                            }
                            showNotification(notice);
                        }
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError netError) {
                Logger.logError("pull notice error:" + netError.getMessage());
            }
        });
    }

    /**
     * Builds a generic notification with a fresh id and request code, and gives it no delete
     * intent. Dismissing it therefore changes no flag or counter.
     */
    private void showNotification(NoticePojo notice) {
        // Both counters only grow. After they wrap past Integer.MAX_VALUE into negatives, they
        // restart at their defaults.
        if (nextRequestCode < 0) {
            nextRequestCode = defaultRequestCode;
        }
        if (nextNotificationId < 0) {
            nextNotificationId = defaultNotificationId;
        }

        Intent clickIntent = new Intent();
        clickIntent.setAction("cn.ralnodor.footballID.action.NOTICE_PUSH_ACTION");
        clickIntent.putExtra("notice_intent", notice);
        clickIntent.putExtra("notice_token", noticeToken);

        // A distinct request code per notification keeps FLAG_CANCEL_CURRENT from cancelling the
        // click intent of an earlier generic notification.
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, nextRequestCode++, clickIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(notice.title)
                .setContentText(notice.content)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);

        if (appSettings.getNotifySound().get()) {
            builder.setDefaults(Notification.DEFAULT_SOUND);
        }

        if (appSettings.getNotifyShake().get()) {
            builder.setVibrate(new long[]{300, 100, 300, 100});
        }

        Notification notification = builder.build();
        // Sets the launcher image on the view whose id getIconResourceId finds by reflection. That
        // id is 0 if the lookup failed.
        notification.contentView.setImageViewResource(getIconResourceId(), R.drawable.ic_launcher);
        notificationManager.notify(nextNotificationId++, notification);

    }

    /**
     * newsType: 10 comment, 11 mention, 12 system message
     */
    private void showTypedNotification(NoticePojo notice, int newsType) {
        int requestCode = 0;
        int notifyId = 0;
        if (newsType == 10) {
            requestCode = commentRequestCode;
            notifyId = commentNotifyId;
            MobclickAgent.onEvent(context, "notice_listshow", "comment");
        } else
        if (newsType == 11) {
            requestCode = atRequestCode;
            notifyId = atNotifyId;
            MobclickAgent.onEvent(context, "notice_listshow", "at");
        } else
        if (newsType == 12) {
            requestCode = systemRequestCode;
            notifyId = systemNotifyId;
            MobclickAgent.onEvent(context, "notice_listshow", "system");
        }
        // Any newsType other than 10, 11 or 12 leaves both values at 0 and shows nothing.
        if (requestCode == 0 || notifyId == 0) return;
        if (nextRequestCode < 0) {
            nextRequestCode = defaultRequestCode;
        }
        if (nextNotificationId < 0) {
            nextNotificationId = defaultNotificationId;
        }

        Intent clickIntent = new Intent();
        clickIntent.setAction("cn.ralnodor.footballID.action.NOTICE_PUSH_ACTION");
        clickIntent.putExtra("notice_intent", notice);
        clickIntent.putExtra("news_type", newsType);
        clickIntent.putExtra("notice_token", noticeToken);

        // The fixed per-type request code means FLAG_CANCEL_CURRENT replaces the previous click
        // intent of the same type, matching the replaced notification.
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, requestCode, clickIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(notice.title)
                .setContentText(notice.content)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);

        Intent deleteIntent = new Intent("cn.ralnodor.footballID.action.BROADCAST_DELETED_ACTION");
        deleteIntent.putExtra("notice_intent", notice);
        deleteIntent.putExtra("news_type", newsType);
        deleteIntent.putExtra("notice_token", noticeToken);
        // The delete intent shares the click intent's request code but has a different action, so
        // the two PendingIntents stay distinct. Dismissal reaches onReceive with the same notice
        // and newsType.
        builder.setDeleteIntent(PendingIntent.getBroadcast(context, requestCode, deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT));

        if (appSettings.getNotifySound().get()) {
            builder.setDefaults(Notification.DEFAULT_SOUND);
        }

        if (appSettings.getNotifyShake().get()) {
            builder.setVibrate(new long[]{300, 100, 300, 100});
        }

        Notification notification = builder.build();
        notification.contentView.setImageViewResource(getIconResourceId(), R.drawable.ic_launcher);
        // Posting under the fixed id replaces any notification of this type still showing.
        notificationManager.notify(notifyId, notification);

    }

    /**
     * Reads the public static int field "icon" of the platform class com.android.internal.R$id by
     * reflection. Any failure is logged and the method returns 0.
     */
    private int getIconResourceId() {
        Class<?> clazz;
        int iconID = 0;
        try {
            clazz = Class.forName("com.android.internal.R$id");
            Field field = clazz.getField("icon");
            field.setAccessible(true);
            iconID = field.getInt(null);
        } catch (Exception e) {
            Logger.logVerbose("get inter icon id error:" + e.getMessage());
        }
        return iconID;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without this process's token are ignored, including ones from other senders
        // or from notifications made before a restart.
        if (!noticeToken.equals(intent.getStringExtra("notice_token"))) return;
        String action = intent.getAction();
        // On dismissal, the type's flag is re-armed and the count that was shown is stored as
        // cleared. For example, dismissing a 5-comment notification stores 5, so only a later
        // count above 5 notifies again.
        if ("cn.ralnodor.footballID.action.BROADCAST_DELETED_ACTION".equals(action)) {
            int newsType;
            NoticePojo noticePojo = intent.getParcelableExtra("notice_intent");
            // news types: 10 comment, 11 mention, 12 system message
            switch (newsType = intent.getIntExtra("news_type", -1)) {
                case 11:
                    atFlag = true;
                    refreshCounter(appSettings.openEditor().clearAtCountPref(), noticePojo.newAtCount);
                    break;
                case 10:
                    commentFlag = true;
                    refreshCounter(appSettings.openEditor().clearCommentCountPref(), noticePojo.newCommentCount);
                    break;
                case 12:
                    systemFlag = true;
                    refreshCounter(appSettings.openEditor().clearCustomCountPref(), noticePojo.newCustomCount);
            }
            Logger.logVerbose("notice delete flag:" + newsType);
        } else if ("cn.ralnodor.footballID.action.NOTICE_PUSH_ACTION".equals(action)) {

            // A click is routed by noticeType. Update starts the package download, and channel,
            // topic and column open their detail pages. Each logs an analytics click event.
            NoticePojo noticePojo = intent.getParcelableExtra("notice_intent");
            int currentIndex = 0;
            Logger.logVerbose("notice click flag:" + noticePojo.noticeType);
            switch (noticePojo.noticeType) {
                case updateType:
                    DownloadService.startDownload(this.context,
                            0,
                            this.context.getText(R.string.app_updating).toString(),
                            this.context.getPackageName(),
                            noticePojo.pkgDownUrl,
                            null);
                    MobclickAgent.onEvent(this.context, "notice_listclick", "update");
                    break;
                case channelType:
                    // Channel type 3 opens the live channel page, and other types open the normal
                    // channel page. contentId is parsed from its string form.
                    if (noticePojo.type == 3) {
                        PageNavigator.openLiveChannelDetail(context, noticePojo.title, Integer.valueOf(noticePojo.contentId.toString()), noticePojo.type, true);
                    } else {
                        PageNavigator.openChannelDetail(context, noticePojo.title, Integer.valueOf(noticePojo.contentId.toString()), noticePojo.type, true);
                    }
                    MobclickAgent.onEvent(this.context, "notice_listclick", "channel");
                    break;
                case topicType:
                    PageNavigator.openTopicDetailWithChannel(context, Integer.valueOf(noticePojo.shardId.toString()), noticePojo.contentId, noticePojo.title, null, true);
                    MobclickAgent.onEvent(this.context, "notice_listclick", "topic");
                    break;
                case columnType:
                    PageNavigator.openSpecColumnDetail(context, noticePojo.contentId, true);
                    MobclickAgent.onEvent(this.context, "notice_listclick", "column");
                    break;
                case customType:
                    // Custom clicks pick the news tab index: comment stays 0, mention is 1, system
                    // is 2. The cleared count is reset to 0, so any positive count on the next
                    // pull counts as new. An unknown news_type still opens tab 0.
                    switch (intent.getIntExtra("news_type", -1)) {
                        case 11:
                            atFlag = true;
                            refreshCounter(appSettings.openEditor().clearAtCountPref(), 0);
                            currentIndex = 1;
                            MobclickAgent.onEvent(this.context, "notice_listclick", "at");
                            break;
                        case 10:
                            commentFlag = true;
                            refreshCounter(appSettings.openEditor().clearCommentCountPref(), 0);
                            MobclickAgent.onEvent(this.context, "notice_listclick", "comment");
                            break;
                        case 12:
                            systemFlag = true;
                            refreshCounter(appSettings.openEditor().clearCustomCountPref(), 0);
                            currentIndex = 2;
                            MobclickAgent.onEvent(this.context, "notice_listclick", "system");
                            break;
                    }
                    // Opens page 3 of the index, on the news tab chosen above.
                    PageNavigator.openIndexNewsTab(context, 3, currentIndex, true);
                    break;
            }
        }
    }

    /**
     * Undoes the constructor's two registerReceiver calls with one unregister. It should be called
     * once, with no later use of this receiver.
     */
    public void unregister() {
        context.unregisterReceiver(this);
    }


    /**
     * Writes one cleared-count preference and applies it at once. A failure is logged and
     * swallowed, so callers never see it.
     */
    private void refreshCounter(IntPrefEditorField<AppSettings.SettingsEditor> counter, int count) {
        try {
            counter.put(count).apply();
        } catch (Exception e) {
            Logger.logError(e.getMessage());
        }
    }

    /**
     * Returns false only when the loaded count is at or below the stored cleared count. If reading
     * the preference throws, the count is treated as new, so a notice may pop rather than be lost.
     */
    private boolean hasNewCount(IntPrefField counter, int loadedCount) {
        try {
            if (loadedCount <= counter.get()) {
                return false;
            }
        } catch (Exception e) {
            Logger.logError(e.getMessage());
        }
        return true;
    }

}
