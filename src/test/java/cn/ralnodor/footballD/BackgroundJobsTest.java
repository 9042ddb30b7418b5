/*
 * Tests the app's services, alarms, notifications and start-up jobs under Robolectric against the
 * shared test Server. The notice tests go through startNoticeService. It registers a channel owner
 * and a joining member, makes the owner the login user with the app not enabled, binds
 * NoticeService as NoticeManager does, and waits for the first poll's notifications. The owner and
 * channelId fields it sets are what later assertions compare against. channelNotice, pageOpenedBy
 * and alarm read Robolectric's records of posted notifications, started activities and scheduled
 * alarms, and settings returns the app's stored counters.
 */
package cn.ralnodor.footballD;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TabHost;

import backend.Backend;
import backend.Server;
import cn.ralnodor.footballD.config.LoginUserDao;
import cn.ralnodor.footballD.data.ServiceHolder;
import cn.ralnodor.footballD.persis.file.FileUtil;
import cn.ralnodor.footballD.persis.image.WaterMarkSync;
import cn.ralnodor.footballD.persis.model.LoginUser;
import cn.ralnodor.footballD.persis.setting.AppSettings;
import cn.ralnodor.footballD.remote.api.AddChannel;
import cn.ralnodor.footballD.remote.api.FollowUser;
import cn.ralnodor.footballD.remote.api.JoinChannelApi;
import cn.ralnodor.footballD.remote.param.CommonParams;
import cn.ralnodor.footballD.remote.pojo.NoticePojo;
import cn.ralnodor.footballD.service.CorePollService;
import cn.ralnodor.footballD.service.DownloadService;
import cn.ralnodor.footballD.service.KeepAliveService;
import cn.ralnodor.footballD.service.notice.AlarmReceiver;
import cn.ralnodor.footballD.service.notice.NoticeManager;
import cn.ralnodor.footballD.service.notice.NoticeService;
import cn.ralnodor.footballD.ui.dialog.ConfirmDialog;
import cn.ralnodor.footballD.ui.page.ChannelDetailPage_;
import cn.ralnodor.footballD.ui.page.IndexPage_;
import cn.ralnodor.footballD.ui.page.SettingPage_;
import cn.ralnodor.footballD.ui.page.SplashPage_;
import cn.ralnodor.footballD.ui.page.SpecColumnDetailPage_;
import cn.ralnodor.footballD.ui.page.TopicDetailPage_;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The app's background jobs, started the way the app starts them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    /**
     * Both fields are set only by startNoticeService, which each notice test calls first.
     */
    private LoginUser owner;
    private int channelId;

    /** Notice polling: the service HomeActivity starts polls at once, notifies, keeps the counters, and polls on its alarm. */
    @Test
    public void noticeServicePollsOnStartAndOnAlarm() throws Throwable {
        // A non-zero id means the service moved itself to the foreground during create.
        assertNotEquals(0, shadowOf(startNoticeService().get()).getLastForegroundNotificationId());
        // The channel name includes the owner's uid, so the text identifies this test's channel
        // even though tests share one server.
        assertEquals("新人 加入了 夜场" + owner.getUid(), channelNotice().extras.getString(Notification.EXTRA_TEXT));
        // One member joined, so the stored new-member counter must be exactly 1.
        assertEquals(1, (int) settings().getNewCustomCount().get());

        // The follow request targets the owner but is sent after the fan registers. Then
        // setLoginUser switches back, so the alarm-driven poll runs for the owner.
        FollowUser follow = new FollowUser();
        follow.getFollowUserParam().setOuid(owner.getUid());
        TestUsers.register("粉丝");
        Backend.call(follow);
        MainApp.getInstance().setLoginUser(owner);
        // Sending the scheduled PendingIntent triggers the same receiver the alarm would reach
        // when it goes off.
        alarm(AlarmReceiver.class).operation.send();
        // The poll must raise the stored new-follow counter from 0 to 1.
        Backend.idleUntil(() -> settings().getNewFollowCount().get() == 1);
    }

    /**
     * Notice taps: channel, topic and column notices open their pages; the home page shows the news counters,
     * and the system-news notice opens it on the news tab's system sub-tab.
     */
    @Test
    public void noticeTapsOpenTheirPages() throws Throwable {
        startNoticeService();
        // The channel notice's tap is a saved broadcast intent that carries the notice as a
        // Parcelable extra.
        Intent tap = shadowOf(channelNotice().contentIntent).getSavedIntent();
        Intent page = pageOpenedBy(tap);
        assertEquals(ChannelDetailPage_.class.getName(), page.getComponent().getClassName());
        assertEquals(channelId, page.getIntExtra("channelId", 0));

        // The same notice object is reused. Changing its type and ids and resending it checks how
        // the other types route without posting new notices.
        NoticePojo notice = tap.getParcelableExtra("notice_intent");
        notice.noticeType = 3;
        notice.shardId = 70L;
        notice.contentId = 5L;
        // new Intent(tap) copies the tap, so the original intent keeps its own extra.
        page = pageOpenedBy(new Intent(tap).putExtra("notice_intent", notice));
        assertEquals(TopicDetailPage_.class.getName(), page.getComponent().getClassName());
        // Type 3 maps contentId 5 to the topicId extra and shardId 70 to the channelId extra.
        assertEquals(5L, page.getLongExtra("topicId", 0));
        assertEquals(70, page.getIntExtra("channelId", 0));
        // Type 4 opens the column page with contentId 5 as specialId; shardId is left unchecked
        // here.
        notice.noticeType = 4;
        page = pageOpenedBy(new Intent(tap).putExtra("notice_intent", notice));
        assertEquals(SpecColumnDetailPage_.class.getName(), page.getComponent().getClassName());
        assertEquals(5L, page.getLongExtra("specialId", 0));

        TabHost tabs = (TabHost) Robolectric.buildActivity(IndexPage_.class).setup().get().findViewById(R.id.footer_tab_host);
        // redDotStyle is read by reflection from the fourth tab's view, after the first poll has
        // stored the news counters.
        assertEquals(1, (int) ReflectionHelpers.getField(tabs.getTabWidget().getChildAt(3), "redDotStyle"));
        // The system-news notification's tap goes through the same receiver; the page intent it
        // produces is then used to build the home page.
        page = pageOpenedBy(shadowOf(shadowOf(notifications).getNotification(258).contentIntent).getSavedIntent());
        Activity home = Robolectric.buildActivity(IndexPage_.class, page).setup().get();
        // Half a second of looper time lets the page apply its start tab and sub-tab before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(3, ((TabHost) home.findViewById(R.id.footer_tab_host)).getCurrentTab());
        assertEquals(2, ((ViewPager) home.findViewById(R.id.view_pager)).getCurrentItem());
    }

    /** Keep-alive: the notice service schedules it on the elapsed-realtime clock; its alarm restarts the stopped service. */
    @Test
    public void keepAliveRestartsTheNoticeService() throws Throwable {
        // Creating and destroying the service is enough for it to schedule the keep-alive alarm.
        Robolectric.buildService(NoticeService.class).create().destroy();
        ScheduledAlarm keepAlive = alarm(KeepAliveService.class);
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, keepAlive.type);
        keepAlive.operation.send();
        // peek waits without consuming the record; getNextStartedService then removes it for the
        // component check.
        Backend.idleUntil(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals(NoticeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /** The old poll service: when it is destroyed, its poll timer's thread ends with it. */
    @Test
    public void corePollServiceTimerEndsOnDestroy() throws Throwable {
        // Snapshot of the threads alive before the service runs, so only threads it created are
        // checked.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Robolectric.buildService(CorePollService.class).create().destroy();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only new threads named like java.util.Timer's default Timer-N threads are checked.
            // Each gets up to 2 s to end after destroy.
            if (!before.contains(thread) && thread.getName().startsWith("Timer-")) {
                thread.join(2000);
                assertFalse(thread.isAlive());
            }
        }
    }

    /** Upgrade from Settings: the dialog downloads a forced package from the stand-in; the page follows it to the install prompt. */
    @Test
    public void forcedUpgradeDownloadsThenPromptsInstall() throws Throwable {
        byte[] apk = {'P', 'K', 3, 4, 7};
        Server server = Backend.get();
        // Version vc + 1 is newer than the app, so Settings offers this package as the forced
        // upgrade the test is named for.
        server.store.publishUpgrade(CommonParams.getIns().vc + 1, "9.0", apk, true, "");
        try {
            Robolectric.buildActivity(SettingPage_.class).setup().get().findViewById(R.id.setting_check_update_relative).performClick();
            // The click starts an async check; the test waits until its reply shows the upgrade
            // ConfirmDialog.
            Backend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm_image).performClick();
            // Robolectric does not run started services itself. The download service is built from
            // the intent the dialog started, and startCommand runs the download.
            Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
            // The dialog showing now is remembered, so the wait can tell the later install
            // ConfirmDialog apart from it.
            Dialog upgradeDialog = ShadowDialog.getLatestDialog();
            Backend.idleUntil(() -> ShadowDialog.getLatestDialog() != upgradeDialog && ShadowDialog.getLatestDialog() instanceof ConfirmDialog);

            // The package file at the path FileUtil.getApkInfo reports must hold exactly the
            // published bytes.
            assertArrayEquals(apk, Files.readAllBytes(new File(FileUtil.getApkInfo(app.getPackageName()).path).toPath()));
            Dialog done = ShadowDialog.getLatestDialog();
            assertEquals(app.getString(R.string.state_force_update), ((TextView) done.findViewById(R.id.content_text)).getText().toString());
            assertTrue(done.findViewById(R.id.content_text).isShown());
            // The forced prompt shows fixed text and hides the edit field.
            assertEquals(View.GONE, done.findViewById(R.id.content_edit).getVisibility());
            done.findViewById(R.id.confirm_image).performClick();
            // Confirming starts an activity typed as an Android package archive, which is the
            // install prompt.
            assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
        } finally {
            // Republishes the same version unforced, so later tests that share the server never
            // meet a forced upgrade.
            server.store.publishUpgrade(CommonParams.getIns().vc + 1, "9.0", apk, false, "");
        }
    }

    /** Splash: the launcher asks for the splash and stores its image; the next start shows it, inside its time window. */
    @Test
    public void splashImageIsStoredThenShown() throws Throwable {
        Backend.get();
        Robolectric.buildActivity(SplashPage_.class).setup();
        // Two seconds of looper time let the first splash run its timed work. The stored image
        // path is then awaited, because the download finishes off the looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Backend.idleUntil(() -> !settings().getSplashImagePath().get().isEmpty());
        // A second launch must load the stored file into the splash ImageView.
        ImageView image = (ImageView) Robolectric.buildActivity(SplashPage_.class).setup().get().findViewById(R.id.splash_image);
        assertEquals(96, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    /** Join days: the home page asks once a day and keeps the count with the stored user. */
    @Test
    public void homePageUpdatesJoinDayCount() throws Throwable {
        LoginUser user = TestUsers.register("老球迷");
        Robolectric.buildActivity(IndexPage_.class).setup();
        // lastUpdateJoinDayTime leaving 0 marks that the daily request came back. The count is
        // then read from the user record in LoginUserDao.
        Backend.idleUntil(() -> settings().getLastUpdateJoinDayTime().get() != 0);
        assertEquals(1, LoginUserDao.findByUid(user).getJoinDayCount());
    }

    /** Watermark sync: a failed download ends the sync unsaved; the next sync stores what the photo page reads. */
    @Test
    public void watermarkSyncStoresWhatThePhotoPageReads() throws Throwable {
        Backend.get();
        // The last watermark update time before the syncs; the failed sync must leave it
        // unchanged.
        long before = MainApp.getInstance().getDataManager().getLastUpdateWaterTime().get();
        final List<Exception> errors = new ArrayList<>();
        final boolean[] complete = {false};
        WaterMarkSync sync = WaterMarkSync.getInstance();
        sync.setListener(new WaterMarkSync.SyncListener() {
            public void onProgress(int downloadedCount, int totalCount) {
            }

            public void onComplete() {
                complete[0] = true;
            }

            public void onError(Exception e) {
                errors.add(e);
            }
        });
        // A file where category 1's folder goes: its images can't be written.
        File category = new File(FileUtil.rootDir, "watermark/1");
        category.getParentFile().mkdirs();
        // createNewFile returns false if anything already sits at that path, so the assertion
        // guarantees the blocking file is really in place.
        assertTrue(category.createNewFile());
        sync.syncWaterMarks();
        // Waits for both an error and syncing to clear, so the time check below runs after the
        // sync has fully stopped.
        Backend.idleUntil(() -> !errors.isEmpty() && !WaterMarkSync.syncing);
        assertEquals(before, (long) MainApp.getInstance().getDataManager().getLastUpdateWaterTime().get());

        // Removing the blocking file lets the second sync create the folder and write its images.
        category.delete();
        sync.syncWaterMarks();
        Backend.idleUntil(() -> complete[0]);
        ServiceHolder db = new ServiceHolder(app);
        // The stored categories and items are read back through a fresh ServiceHolder, the way the
        // photo page reads them.
        assertEquals("球迷", db.getCategoryStore().findAll().get(0).getName());
        assertTrue(new File(db.getItemStore().findByCategory(1).get(0).getSavePath()).length() > 0);
        assertFalse(WaterMarkSync.syncing);
    }

    /** Location: a start stores the located city; a later start without one falls back to it. */
    @Test
    public void cityIsStoredAndFallsBack() {
        MainApp main = (MainApp) app;
        // The located city is passed as a system property and cleared in finally. The second
        // onCreate therefore sees no located city and must fall back to the stored one.
        System.setProperty("location.city", "成都");
        try {
            main.onCreate();
        } finally {
            System.clearProperty("location.city");
        }
        assertEquals("成都", main.getCity());
        main.onCreate();
        assertEquals("成都", main.getCity());
    }

    /**
     * Starts the notice service as HomeActivity does, for an owner in the background whose channel just got a
     * member: the first poll posts the channel notice and the system-news notice (id 258).
     */
    private ServiceController<NoticeService> startNoticeService() throws Throwable {
        // Order matters. The owner registers and creates the channel, then the newcomer registers
        // and joins as itself, and only then is the owner made the login user again.
        owner = TestUsers.register("圈主");
        AddChannel add = new AddChannel();
        add.getAddChannelParam().setChannelName("夜场" + owner.getUid());
        add.getAddChannelParam().setIsOpen(1);
        channelId = Backend.call(add).channelId;
        JoinChannelApi join = new JoinChannelApi();
        join.getRequestParam().setChannelId(channelId);
        TestUsers.register("新人");
        Backend.call(join);
        MainApp.getInstance().setLoginUser(owner);
        MainApp.getInstance().setEnabled(false);

        ServiceController<NoticeService> service = Robolectric.buildService(NoticeService.class);
        // Registering the service's own binder means the binding NoticeManager.bind makes reaches
        // this NoticeService instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NoticeService.class), service.get().onBind(null));
        NoticeManager.bind(app);
        // bind also starts the service. getNextStartedService consumes that record, and create
        // then runs the service, whose first poll is awaited.
        assertEquals(NoticeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        service.create();
        Backend.idleUntil(() -> channelNotice() != null && shadowOf(notifications).getNotification(258) != null);
        return service;
    }

    private Notification channelNotice() {
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            // The notice is found by its title rather than by id; this returns null until the poll
            // posts it.
            if ("新成员加入".equals(n.extras.getString(Notification.EXTRA_TITLE))) return n;
        }
        return null;
    }

    /** A notification tap: its broadcast reaches the notice receiver, which opens a page. */
    private Intent pageOpenedBy(Intent tap) {
        // The broadcast runs on the main looper, so one idle delivers it. The next started
        // activity is then consumed and returned, or null if none was opened.
        app.sendBroadcast(tap);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private AppSettings settings() {
        return MainApp.getInstance().getDataManager();
    }

    private ScheduledAlarm alarm(Class<?> receiver) {
        // Matches each alarm's PendingIntent by the receiver component it targets. The first match
        // wins, and no match fails the test.
        for (ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm;
            }
        }
        throw new AssertionError("no alarm for " + receiver.getSimpleName());
    }
}
