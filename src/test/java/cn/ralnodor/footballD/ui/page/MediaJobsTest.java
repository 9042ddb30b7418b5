/*
 * Drives the app's media screens end to end under Robolectric: the photo editor (rotation from
 * EXIF, filter, flip, watermark and text stickers, location, saving), the image viewer and
 * web-page picture dialog, the video player and the live channel's float window. Each test builds
 * real activities from the intents the app starts. It feeds them files, a local backend or a
 * throwaway HTTP server, and polls with waitFor until background work shows on screen. The helpers
 * at the bottom make input files, uploads and web pages, and dispatch synthetic touches. Tests
 * share no state except the static shadows they set as they go: the bitmap factory, toasts,
 * dialogs and qualifiers.
 */
package cn.ralnodor.footballD.ui.page;

import static backend.Backend.waitFor;
import static cn.ralnodor.footballD.ui.page.ContentJobsTest.next;
import static cn.ralnodor.footballD.ui.page.ContentJobsTest.prompt;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.TestUsers;
import cn.ralnodor.footballD.data.ServiceHolder;
import cn.ralnodor.footballD.persis.file.FileUtil;
import cn.ralnodor.footballD.persis.image.WaterMarkSync;
import cn.ralnodor.footballD.persis.model.LoginUser;
import cn.ralnodor.footballD.persis.model.WaterMarkItem;
import cn.ralnodor.footballD.remote.UriRouter;
import cn.ralnodor.footballD.remote.api.UploadFile;
import cn.ralnodor.footballD.remote.pojo.ImageFilePojo;
import cn.ralnodor.footballD.ui.page.base.BaseActivity;
import cn.ralnodor.footballD.ui.page.nav.PageNavigator;
import cn.ralnodor.footballD.ui.widget.floatvideo.FloatVideoWindow;
import cn.ralnodor.footballD.ui.widget.sticker.StickerSeriesView;
import cn.ralnodor.footballD.ui.widget.viewflow.ViewFlow;

import com.baidu.cyberplayer.core.BVideoView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.json.JSONArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Photo processing, image viewing and video jobs, run from their screens. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {
    /**
     * The application that every file, intent and string resource in the tests is taken from.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** 10.1: a photo is turned upright, filtered, flipped, marked, labelled and placed, then handed to a new topic. */
    @Test
    public void processedPhotoGoesToNewTopicWithItsWatermarks() throws Throwable {
        // Registers a fresh user; the name ends in the nanosecond clock modulo 100000, so repeated
        // runs against the same backend rarely collide on a name.
        TestUsers.register("摄影" + System.nanoTime() % 100000);
        // Watermarks are fetched first and the test waits for the static syncing flag to drop, so
        // the store queried next already holds them.
        WaterMarkSync.getInstance().syncWaterMarks();
        waitFor(() -> !WaterMarkSync.syncing);
        WaterMarkItem mark = new ServiceHolder(app).getItemStore().findByCategory(1).get(0);
        File markFile = new File(mark.getSavePath());
        // The first category-1 mark's image is removed, so the page must fetch it again before its
        // list item shows; the check on markFile.length() further down waits for that.
        assertTrue(markFile.delete());
        // as on a device, a missing file decodes to nothing
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // 40x20, red above blue, taken with the camera turned: upright it is 20x40, red on the right.
        Bitmap shot = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        // Blue everywhere, then rows 0 to 9 are painted red across all 40 columns: the top half
        // red, the bottom half blue.
        shot.eraseColor(Color.BLUE);
        for (int x = 0; x < 40; x++) for (int y = 0; y < 10; y++) shot.setPixel(x, y, Color.RED);
        File photo = new File(app.getFilesDir(), "shot.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // JPEG at quality 100 keeps the colours close to pure, so the red and grey checks
            // below have margin.
            shot.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        // Only the EXIF tag changes and the pixels stay 40x20, so a 20-wide display proves the
        // page rotated them itself.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        BaseActivity home = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // The navigator only starts an intent; the editor is then built from that intent, as the
        // system would build it.
        PageNavigator.openPhotoProcess(home, photo.getPath());
        PhotoProcessPage page = Robolectric.buildActivity(PhotoProcessPage.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Rotating 90 degrees clockwise puts the top (red) rows on the right, so x=15, y=20 lies
        // in the red half of the 20x40 result.
        assertEquals(20, shown(page).getWidth());
        assertTrue(Color.red(shown(page).getPixel(15, 20)) > 200);

        AdapterView<?> filters = (AdapterView<?>) page.findViewById(R.id.filter_list);
        // Picks the second filter; the wait then needs the width to stay 20 and the sample pixel
        // to have equal channels, proving the filter kept the rotation.
        filters.performItemClick(filters.getChildAt(1), 1, 1);
        waitFor(() -> shown(page).getWidth() == 20 && grey(shown(page).getPixel(15, 20)));
        // Flipping swaps left and right; red turns into a brighter grey than blue, so after the
        // flip the left sample at x=4 must outshine the right one at x=15 by more than 20.
        page.findViewById(R.id.flip_image).performClick();
        // grey now, the red half (brighter) on the left
        waitFor(() -> shown(page).getWidth() == 20 && Color.red(shown(page).getPixel(4, 20)) > Color.red(shown(page).getPixel(15, 20)) + 20);

        page.findViewById(R.id.watermark_radio).performClick();
        AdapterView<?> marks = (AdapterView<?>) page.findViewById(R.id.watermark_list);
        // Tapping a watermark only means something once the deleted file is written again and the
        // first item's filter overlay is visible.
        waitFor(() -> markFile.length() > 0 && marks.getChildCount() > 0
                && marks.getChildAt(0).findViewById(R.id.imgFilter_relative).getVisibility() == View.VISIBLE);
        marks.performItemClick(marks.getChildAt(0), 0, 0);
        StickerSeriesView stickers = (StickerSeriesView) page.findViewById(R.id.process_sticker);
        assertEquals(1, stickers.getStickCount());
        // the sticker's delete handle: its top-left corner, at the photo's centre
        int w = stickers.getWidth(), h = stickers.getHeight();
        // The upright photo is 20x40 and fitted into the view, so its shown width is min(w/20,
        // h/40)*20; the sticker side is 96, capped to a third of that width. For w=480, h=800:
        // min(24, 20)*20 = 400, 400/3/96 ≈ 1.39, so size is 96 and the touch lands at (192, 352).
        float photoWidth = Math.min(w / 20f, h / 40f) * 20, size = 96 * Math.min(1f, photoWidth / 3 / 96);
        // The test asserts right after this, so the removal must happen within the touch itself.
        touch(stickers, w / 2f - size / 2, h / 2f - size / 2);
        assertEquals(0, stickers.getStickCount());
        // Running the main looper lets the list refresh before its border is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, marks.getChildAt(0).findViewById(R.id.imgfilterBorder).getVisibility());
        // The mark is chosen again so that it is among the watermark ids handed to the new topic.
        marks.performItemClick(marks.getChildAt(0), 0, 0);

        page.findViewById(R.id.text_image).performClick();
        // The latest dialog is the text entry that the button opened.
        android.app.Dialog text = ShadowDialog.getLatestDialog();
        ((EditText) text.findViewById(R.id.content_edit)).setText("绝杀");
        text.findViewById(R.id.confirm_image).performClick();
        assertEquals(1, stickers.getTextCount());

        // The location button starts the place search page; its intent is kept both to build that
        // page and to route the result back.
        page.findViewById(R.id.local_check).performClick();
        Intent poiIntent = shadowOf(page).getNextStartedActivity();
        // The place list and coordinates are given as system properties before the page is built;
        // the finally block clears them so they cannot reach later tests in the same JVM, even if
        // the search page fails.
        System.setProperty("location.pois", "工人体育场|北京朝阳|39.93|116.45");
        System.setProperty("location.latitude", "39.93");
        System.setProperty("location.longitude", "116.45");
        PoiSearchPage poi;
        try {
            poi = Robolectric.buildActivity(PoiSearchPage.class, poiIntent).setup().get();
            ListView places = (ListView) poi.findViewById(R.id.poi_list);
            waitFor(() -> places.getChildCount() > 0);
            places.performItemClick(places.getChildAt(0), 0, 0);
        } finally {
            System.clearProperty("location.pois");
            System.clearProperty("location.latitude");
            System.clearProperty("location.longitude");
        }
        // Robolectric doesn't pass results between separately built activities, so the search
        // page's result code and intent are delivered to the editor by hand.
        shadowOf(page).receiveResult(poiIntent, shadowOf(poi).getResultCode(), shadowOf(poi).getResultIntent());
        assertTrue(stickers.hasLocation());

        shadowOf(page).clickMenuItem(R.id.menu_confirm);
        // Confirm saves on a background task, then the page finishes and the next started activity
        // must be the new-topic page.
        waitFor(page::isFinishing);
        Intent topic = shadowOf(page).getNextStartedActivity();
        assertEquals(AddTopicPage_.class.getName(), topic.getComponent().getClassName());
        // One watermark id, one text and a saved picture still 20 wide, so the saved file keeps
        // the rotation.
        assertEquals(Collections.singletonList(mark.getWid()), topic.getIntegerArrayListExtra("watermarkIds"));
        assertEquals(Arrays.asList("绝杀"), topic.getStringArrayListExtra("contents"));
        Bitmap composed = BitmapFactory.decodeFile(topic.getStringExtra("add_picture"));
        assertEquals(20, composed.getWidth());
    }

    /** 10.1: the phone is turned while the photo is saved: the turned page gives the photo back and closes. */
    @Test
    public void photoSavedWhileTurningIsGivenBackByTheTurnedPage() throws Throwable {
        // AsyncTask work is held in a paused executor, so the save started by confirm cannot
        // finish until runAll, after the screen has turned.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ActivityController<PhotoProcessPage> screen = photoPage(new File(app.getFilesDir(), "turned.jpg"));
        shadowOf(screen.get()).clickMenuItem(R.id.menu_confirm);
        // Landscape qualifiers plus configurationChange recreate the activity; screen.get() then
        // returns the new instance.
        RuntimeEnvironment.setQualifiers("+land");
        screen.configurationChange();
        // The save now completes, and draining the looper lets its result reach the page on the
        // main thread.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        PhotoProcessPage turned = screen.get();
        assertTrue(turned.isFinishing());
        // The result belongs to the recreated page, not to the one that started the save; the
        // width is 40 because this photo has no EXIF rotation.
        assertEquals(1111, shadowOf(turned).getResultCode());
        assertEquals(40, BitmapFactory.decodeFile(shadowOf(turned).getResultIntent().getStringExtra("add_picture")).getWidth());
    }

    /** 10.1: a photo that cannot be saved (no gallery folder can be made, or the photo is gone) is not given back: the page says so and stays. */
    @Test
    public void unsavedPhotoIsNotGivenBack() throws Throwable {
        File photo = new File(app.getFilesDir(), "gone.jpg");
        PhotoProcessPage page = photoPage(photo).get();
        // A plain file is put where the gallery folder would go, so the folder cannot be created.
        File gallery = new File(Environment.getExternalStorageDirectory(), "FootballD");
        assertTrue(gallery.createNewFile());
        shadowOf(page).clickMenuItem(R.id.menu_confirm);
        // Waits for either outcome, toast or finish, so a wrong outcome fails on the asserts
        // rather than hanging.
        waitFor(() -> ShadowToast.shownToastCount() == 1 || page.isFinishing());
        assertEquals(app.getString(R.string.img_save_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        // Removing the blocker but also the photo moves the next attempt to the second failure:
        // the source is missing.
        assertTrue(gallery.delete() && photo.delete());
        shadowOf(page).clickMenuItem(R.id.menu_confirm);
        waitFor(() -> ShadowToast.shownToastCount() == 2 || page.isFinishing());
        assertFalse(page.isFinishing());
        // Neither failed save set a result.
        assertEquals(null, shadowOf(page).getResultIntent());
    }

    /** 10.2: a picture and a GIF are viewed and swiped through, then a picture from a web page is saved to the gallery. */
    @Test
    public void imagesAreViewedAndSavedToGallery() throws Throwable {
        // Invalid data must not decode, so a picture only counts as shown once real bytes arrive.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        LoginUser user = TestUsers.register("看图" + System.nanoTime() % 100000);
        // Both pictures go through the app's own upload call, so the viewer fetches them from the
        // backend by URL.
        String png = upload(user, "goal.png", "png"), gif = upload(user, "cheer.gif", "gif");
        ShowImgPage viewer = Robolectric.buildActivity(ShowImgPage.class, new Intent(app, ShowImgPage.class)
                .putStringArrayListExtra("imgs", new ArrayList<>(Arrays.asList(png, gif)))).setup().get();
        ViewFlow flow = (ViewFlow) viewer.findViewById(R.id.img_viewFlow);
        ImageView photo = (ImageView) flow.getSelectedView().findViewById(R.id.pic_imageView);
        // The first item counts as loaded once its ImageView holds a bitmap drawable.
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
        // A synthetic drag moves the flow to the next item, the GIF.
        swipeLeft(flow);
        waitFor(() -> flow.getSelectedItemPosition() == 1);
        View gifItem = flow.getSelectedView(), gifSave = gifItem.findViewById(R.id.download_image);
        // its save button is wired once the GIF is fetched and playing
        waitFor(() -> shadowOf(gifSave).getOnClickListener() != null);
        // A GIF item shows its GIF view and hides the still picture view.
        assertEquals(View.VISIBLE, gifItem.findViewById(R.id.main_gif).getVisibility());
        assertEquals(View.GONE, gifItem.findViewById(R.id.pic_imageView).getVisibility());

        WebAppPage_ web = webPage();
        // The bridge call leads to a dialog, so the picture flow is looked up on the latest dialog
        // rather than on a new page.
        openLink(web, "ViewTagImgDetail", png);
        ViewFlow images = (ViewFlow) ShadowDialog.getLatestDialog().findViewById(R.id.main_viewflow);
        // the save button shows once the picture is in
        waitFor(() -> images.getSelectedView() != null
                && images.getSelectedView().findViewById(R.id.download_image).getVisibility() == View.VISIBLE);
        images.getSelectedView().findViewById(R.id.download_image).performClick();
        // The file is saved under the app root's football folder, named by the URL's last path
        // segment: a URL ending /a/b.png gives football/b.png.
        String saved = FileUtil.rootDir + "football/" + png.substring(png.lastIndexOf('/') + 1);
        assertTrue(new File(saved).length() > 0);
        // The saved path must also be handed to the media scanner, and the toast names that path.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved));
        assertEquals(app.getString(R.string.save_pic_tip, saved), ShadowToast.getTextOfLatestToast());
        // the page's second picture opens its own, not the first again
        openLink(web, "ViewTagImgDetail", gif);
        waitFor(() -> images.getSelectedView() != null
                && images.getSelectedView().findViewById(R.id.main_gif).getVisibility() == View.VISIBLE);
    }

    /** 10.2: a GIF whose download dropped midway is fetched again when viewed again, and saved whole. */
    @Test
    public void droppedGifDownloadIsFetchedAgain() throws Throwable {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A blank 60x40 GIF is the payload; only its bytes are compared at the end.
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "gif", bytes);
        AtomicInteger served = new AtomicInteger();
        // Port 0 picks a free port and loopback keeps the server local; try-with-resources closes
        // it, which ends the serve loop.
        try (ServerSocket host = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            new Thread(() -> serve(host, bytes.toByteArray(), served)).start();
            String url = "http://localhost:" + host.getLocalPort() + "/cheer.gif";
            Intent view = new Intent(app, ShowImgPage.class).putStringArrayListExtra("imgs", new ArrayList<>(Arrays.asList(url)));
            // The first viewing makes two requests and the second is cut after its first chunk, so
            // served reaching 2 means the truncated fetch is done.
            Robolectric.buildActivity(ShowImgPage.class, view).setup();
            waitFor(() -> served.get() == 2);
            // A second viewing of the same URL must request it again rather than reuse the broken
            // half.
            View gifSave = ((ViewFlow) Robolectric.buildActivity(ShowImgPage.class, view).setup().get()
                    .findViewById(R.id.img_viewFlow)).getSelectedView().findViewById(R.id.download_image);
            waitFor(() -> shadowOf(gifSave).getOnClickListener() != null);
            gifSave.performClick();
            // The saved file is named from the URL's hashCode and must equal the served bytes
            // exactly.
            assertArrayEquals(bytes.toByteArray(), Files.readAllBytes(new File(FileUtil.rootDir + "football/" + url.hashCode() + ".gif").toPath()));
        }
    }

    /** 10.2: a picture whose download dropped midway is fetched again when viewed again, and shown whole. */
    @Test
    public void droppedPictureDownloadIsFetchedAgain() throws Throwable {
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // noise, so that half the file holds only the upper rows; the bottom row blue
        BufferedImage image = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
        // Seeded random noise keeps PNG compression from squeezing the image, so the first half of
        // the file holds only upper rows; only row 39 is fixed blue.
        Random random = new Random(1);
        for (int x = 0; x < 60; x++) for (int y = 0; y < 40; y++) image.setRGB(x, y, y == 39 ? 0x0000ff : random.nextInt());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        AtomicInteger served = new AtomicInteger();
        try (ServerSocket host = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            new Thread(() -> serve(host, bytes.toByteArray(), served)).start();
            Intent view = new Intent(app, ShowImgPage.class).putStringArrayListExtra("imgs",
                    new ArrayList<>(Arrays.asList("http://localhost:" + host.getLocalPort() + "/goal.png")));
            Robolectric.buildActivity(ShowImgPage.class, view).setup();
            waitFor(() -> served.get() == 2);
            ImageView photo = (ImageView) ((ViewFlow) Robolectric.buildActivity(ShowImgPage.class, view).setup().get()
                    .findViewById(R.id.img_viewFlow)).getSelectedView().findViewById(R.id.pic_imageView);
            waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
            // A blue bottom-left pixel proves the second fetch delivered the whole file; a decoded
            // half would lack row 39.
            assertEquals(Color.BLUE, ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(0, 39));
        }
    }

    /** 10.3: a video plays; its controller shows, pauses and resumes it; the cover button and the phone's turn switch full screen. */
    @Test
    public void videoPlaysWithControllerAndTurnsFullScreen() throws Throwable {
        WebAppPage_ web = webPage();
        // Each link starts the player with its own URL as the intent data; the first intent is
        // checked and dropped, the second is played.
        openLink(web, "openMediaPlayer", UriRouter.getPageHost() + "/files/warmup.mp4");
        assertEquals(UriRouter.getPageHost() + "/files/warmup.mp4", shadowOf(web).getNextStartedActivity().getDataString());
        openLink(web, "openMediaPlayer", UriRouter.getPageHost() + "/files/match.mp4");
        Intent second = shadowOf(web).getNextStartedActivity();
        assertEquals(UriRouter.getPageHost() + "/files/match.mp4", second.getDataString());
        ActivityController<VideoPlayingActivity> screen = Robolectric.buildActivity(VideoPlayingActivity.class, second).setup();
        VideoPlayingActivity player = screen.get();
        // The video view and its controller are the first children of their holder layouts.
        BVideoView video = (BVideoView) ((ViewGroup) player.findViewById(R.id.view_holder)).getChildAt(0);
        View controller = ((ViewGroup) player.findViewById(R.id.controller_holder)).getChildAt(0);
        waitFor(video::isPlaying);
        // A tap on the holder shows the controller; pause and the centre play button then stop and
        // restart playback.
        player.findViewById(R.id.view_holder).performClick();
        assertEquals(View.VISIBLE, controller.getVisibility());
        player.findViewById(R.id.pause).performClick();
        assertFalse(video.isPlaying());
        player.findViewById(R.id.center_play).performClick();
        assertTrue(video.isPlaying());

        // The cover button toggles full screen (sensor landscape plus the fullscreen window flag),
        // then back to portrait.
        player.findViewById(R.id.cover_image).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, player.getRequestedOrientation());
        assertTrue((player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        player.findViewById(R.id.cover_image).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        // turned by hand: full screen, and one tap on the cover button comes back
        RuntimeEnvironment.setQualifiers("+land");
        screen.configurationChange();
        assertTrue((player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        player.findViewById(R.id.cover_image).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        assertEquals(0, player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** 10.3: the live channel's player goes full screen and back; its float window pauses on a tap, a page's videos ask before opening while it shows, another live page's stream plays in it, its close button stops and closes it and the page offers the player again. */
    @Test
    public void liveFullScreenAndFloatWindow() throws Throwable {
        Backend.get();
        BaseActivity home = Robolectric.buildActivity(BaseActivity.class).setup().get();
        PageNavigator.openLiveChannelDetailDefault(home, "直播间", 71, 3);
        LiveChannelDetailPage_ live = Robolectric.buildActivity(LiveChannelDetailPage_.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // The live page counts as loaded once its source label shows the expected text.
        waitFor(() -> "比赛直播".equals(((TextView) live.findViewById(R.id.video_source_text)).getText().toString()));
        live.findViewById(R.id.cover_image).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, live.getRequestedOrientation());
        // In full screen the content below the player is hidden; the second press shows it again.
        assertEquals(View.GONE, live.findViewById(R.id.content_layout).getVisibility());
        live.findViewById(R.id.cover_image).performClick();
        assertEquals(View.VISIBLE, live.findViewById(R.id.content_layout).getVisibility());
        // The ftwin button moves playback into the float window, a static singleton.
        live.findViewById(R.id.ftwin).performClick();
        waitFor(FloatVideoWindow::isShowing);
        View window = FloatVideoWindow.getInstance().getView();
        BVideoView video = (BVideoView) ((ViewGroup) window.findViewById(R.id.view_holder)).getChildAt(0);
        // A width above 0 means the window has been laid out, so its centre can be computed.
        waitFor(() -> video.isPlaying() && window.getWidth() > 0);
        tap(window, window.getWidth() / 2f, window.getHeight() / 2f);
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, window.findViewById(R.id.pause_mask).getVisibility());
        // while it shows, each of a page's videos asks again and, confirmed, opens its own
        WebAppPage_ web = webPage();
        // With the float window up, each video link raises an extra dialog; confirming it must
        // still open the player with that link's own URL.
        for (String name : new String[] {"warmup.mp4", "match.mp4"}) {
            openLink(web, "openMediaPlayer", UriRouter.getPageHost() + "/files/" + name);
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm_image).performClick();
            assertEquals(UriRouter.getPageHost() + "/files/" + name, shadowOf(web).getNextStartedActivity().getDataString());
        }
        // paused, it is handed another live page's stream and plays it
        PageNavigator.openLiveChannelDetailDefault(home, "直播间", 71, 3);
        LiveChannelDetailPage_ other = Robolectric.buildActivity(LiveChannelDetailPage_.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        waitFor(() -> "比赛直播".equals(((TextView) other.findViewById(R.id.video_source_text)).getText().toString()));
        other.findViewById(R.id.ftwin).performClick();
        waitFor(video::isPlaying);

        View close = window.findViewById(R.id.close_btn);
        // The close button's left and top are used as offsets into the window view to hit its
        // centre.
        tap(window, close.getLeft() + close.getWidth() / 2f, close.getTop() + close.getHeight() / 2f);
        assertFalse(FloatVideoWindow.isShowing());
        assertFalse(video.isPlaying());
        // After closing, the first live page shows its control button again.
        assertEquals(View.VISIBLE, live.findViewById(R.id.control_btn).getVisibility());
    }

    /** The photo editor on a new 40x20 photo, opened for a result as the new-topic page opens it. */
    private ActivityController<PhotoProcessPage> photoPage(File photo) throws Exception {
        // Set here too, since this helper may run before the calling test has set it.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // need_result asks the editor to give the photo back as its activity result, which the
        // turned-screen and failed-save tests check.
        return Robolectric.buildActivity(PhotoProcessPage.class, new Intent(app, PhotoProcessPage.class)
                .putExtra("need_result", true).putExtra("process_path", photo.getPath())).setup();
    }

    /** Uploads a small picture in the given format through the app's upload call; its URL. */
    private static String upload(LoginUser user, String name, String format) throws Exception {
        BufferedImage image = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, format, bytes);
        // One slot holds whichever callback answers first, the response or the error; an error
        // makes the cast below throw and fails the test.
        Object[] result = new Object[1];
        new UploadFile(user.getUid(), user.getSid(), name).upload(new ByteArrayInputStream(bytes.toByteArray()),
                r -> result[0] = r, e -> result[0] = e);
        waitFor(() -> result[0] != null);
        return ((ImageFilePojo) result[0]).imageUrl;
    }

    /**
     * Answers each request with the image in two chunks, until the host closes. Each viewing reads the image's header,
     * then fetches it: the second request, the first fetch, drops after the first chunk.
     */
    private static void serve(ServerSocket host, byte[] image, AtomicInteger served) {
        // n counts accepted connections from 1; after each is answered, served is set to n, so
        // tests can wait on how many have finished.
        for (int n = 1; !host.isClosed(); n++) {
            try (Socket s = host.accept()) {
                // A single read of up to 4096 bytes takes in the request; it is not parsed.
                s.getInputStream().read(new byte[4096]);
                OutputStream out = s.getOutputStream();
                // Chunk sizes are written in hex: a 1001-byte image sends 1f4 (500 bytes), then
                // 1f5 (501 bytes), then the zero-length last chunk.
                int half = image.length / 2;
                out.write(("HTTP/1.1 200 OK\r\nConnection: close\r\nTransfer-Encoding: chunked\r\n\r\n" + Integer.toHexString(half) + "\r\n").getBytes());
                out.write(image, 0, half);
                // Request 2 ends after the first chunk with no closing chunk, so the client sees a
                // body cut short when the socket closes.
                if (n != 2) {
                    out.write(("\r\n" + Integer.toHexString(image.length - half) + "\r\n").getBytes());
                    out.write(image, half, image.length - half);
                    out.write("\r\n0\r\n\r\n".getBytes());
                }
            } catch (IOException e) {
                // the header read hangs up early
            }
            served.set(n);
        }
    }

    /** A web page of the app's, opened as the app opens one. */
    private static WebAppPage_ webPage() {
        PageNavigator.openWebAppDefault(Robolectric.buildActivity(BaseActivity.class).setup().get(), "关于",
                UriRouter.getPageHost() + "/page/about");
        return next(WebAppPage_.class);
    }

    /** A picture or video link on the page, opened through the bridge as its script does, confirmed in the mobile-data warning. */
    private static void openLink(WebAppPage_ page, String method, String url) throws Exception {
        prompt(page, "UI", method, new JSONArray("[\"string\"]"), new JSONArray().put(url), null);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_image).performClick();
    }

    private static void swipeLeft(View view) {
        int y = view.getHeight() / 2;
        // Down 10 px from the right edge, then five moves and an up, each 40 px further left and
        // 10 ms later: 240 px in 60 ms, a fling to the left.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, view.getWidth() - 10, y, 0));
        for (int i = 1; i <= 6; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, i < 6 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP,
                    view.getWidth() - 10 - i * 40, y, 0));
        }
        // the frames of the snap (Robolectric draws none by itself)
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        // Forty 16 ms frames, 640 ms in all, are drawn into a throwaway canvas so the flow's
        // scroll can settle on the next item.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            view.getRootView().draw(canvas);
        }
    }

    private static Bitmap shown(PhotoProcessPage page) {
        // The bitmap is read again at each check, because filters and flips replace the shown
        // drawable.
        return ((BitmapDrawable) ((ImageView) page.findViewById(R.id.imageViewPhoto)).getDrawable()).getBitmap();
    }

    private static boolean grey(int c) {
        // True only when all three channels match: 0xFF808080 passes, pure red does not.
        return Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c);
    }

    /** A finger's tap, dispatched from the window's root view to whatever lies under it. */
    private static void tap(View root, float x, float y) {
        // The 50 ms gap and the looper drain let click handlers posted to the main thread run
        // before the caller checks.
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, float x, float y) {
        // Down and up at the same instant with no looper drain, so only what the view does during
        // the touch itself is visible to the caller.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }
}
