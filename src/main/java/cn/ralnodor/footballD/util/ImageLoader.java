/*
 * Keeps the stored login user in step with the app and loads images for handlers and views.
 * updateLoginUser saves or updates the user and deletes cached head and background images whose
 * URLs changed, so a later loadImageByType downloads them again. loadImageByType runs on a
 * background task, downloads the file only when it is not cached, decodes it at a size chosen by
 * type and posts a Message to the caller's Handler. downloadImage reports through the same what
 * codes via Volley. showAvatar and displayImage pass the work to the persistence-layer image
 * loader.
 */
package cn.ralnodor.footballD.util;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import cn.ralnodor.footballD.MainApp;
import cn.ralnodor.footballD.config.LoginUserDao;
import cn.ralnodor.footballD.persis.file.FileInfo;
import cn.ralnodor.footballD.persis.file.FileUtil;
import cn.ralnodor.footballD.persis.model.LoginUser;
import cn.ralnodor.footballD.remote.net.ImageLoaderHelper;
import cn.ralnodor.footballD.remote.transfer.FileTransfer;

import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.FileInputStream;

public class ImageLoader {


    /**
     * The app's current user is set before the store is written, and the stored copy is read first
     * so old image URLs can be compared.
     */
    public static void updateLoginUser(LoginUser u) {
        MainApp app = MainApp.getInstance();
        LoginUser storedUser = LoginUserDao.findByUid(u);
        boolean exist = storedUser != null;
        app.setLoginUser(u);
        if (exist) {
            LoginUserDao.updateUser(u);
        } else {
            LoginUserDao.saveUser(u);
        }

        // Cached files are deleted only when a stored user existed and the new URL is non-null and
        // different; a null new URL keeps the file.
        if (storedUser != null && u.getHeadIcon() != null &&
                !u.getHeadIcon().equals(storedUser.getHeadIcon())) {
            FileInfo fi = FileUtil.getHeadImage(String.valueOf(u.getUid()));
            if (fi.exists)
                FileUtils.deleteFile(fi.path);
        }
        if (storedUser != null && u.getBackgroundUrl() != null &&
                !u.getBackgroundUrl().equals(storedUser.getBackgroundUrl())) {
            FileInfo fi = FileUtil.getHeadImageBg(String.valueOf(u.getUid()));
            if (fi.exists)
                FileUtils.deleteFile(fi.path);
        }
    }

    /**
     * Type 101 loads the background image, decoded for screen width by 416; type 100 loads the
     * head image within 150x150; any other type uses the head image path decoded at full size.
     * what is 99 on success and 98 when the download fails, with obj then holding the FileInfo.
     */
    public static void loadImageByType(final int id, final String url, final int type, final Handler handler) {
        TaskRunner.executeLarge(new Runnable() {
            @Override
            public void run() {
                String pk = String.valueOf(id);
                FileInfo fi;
                if (type == 101) {
                    fi = FileUtil.getHeadImageBg(pk);
                } else {
                    fi = FileUtil.getHeadImage(pk);
                }
                int state = 99;
                if (!fi.exists) {
                    // Only a missing file is downloaded; a cached file is used as is whatever url
                    // is passed, which is why updateLoginUser deletes stale ones.
                    if (!FileTransfer.download(url, FileUtil.fileAt(fi.path), 3, null)) {
                        state = 98;
                    }
                }
                Message message = new Message();
                message.arg1 = type;
                message.what = state;
                // Only state 99 reaches decoding; a decode failure still sends the message, with
                // obj left null.
                if (state > 98) {
                    try {
                        if (type == 100) {
                            message.obj = BitmapUtils.decodeSampledFile(new File(fi.path),
                                    150, 150, false);
                        } else if (type == 101) {
                            message.obj = BitmapUtils.decodeSampledFile(new File(fi.path),
                                    DeviceUtils.getScreenSize()[0], 416, false);
                        } else {
                            FileInputStream stream = new FileInputStream(fi.path);
                            message.obj = BitmapFactory.decodeStream(stream);
                            IoUtils.closeQuietly(stream);
                        }
                    } catch (Exception e) {
                        // the message is still sent, without a bitmap
                    }
                } else {
                    message.obj = fi;
                }
                handler.sendMessage(message);
            }
        });
    }

    public static void loadImage(int id, String url, Handler handler) {
        ImageLoader.loadImageByType(id, url, 100, handler);
    }

    public static void showAvatar(ImageView imageView, String url, int defaultImage) {
        // A square of 30dp; at density 2 that is 60 pixels each side.
        int size = DensityUtils.dpToPx(imageView.getContext(), 30);
        displayImage(imageView, url, size, defaultImage);
    }

    public static void displayImage(ImageView imageView, String url, int size, int defaultImage) {
        cn.ralnodor.footballD.persis.image.ImageLoader.getInstance().display(url, imageView, size, size, defaultImage);
    }

    public static void downloadImage(String url, final int tag, final Handler handler) {
        // Reports through the same codes, 99 and 98, with arg1 = tag. obj is container.getBitmap() on
        // success and the error object on failure.
        ImageLoaderHelper.getImageLoader().get(url, new ImageListener() {
            @Override
            public void onResponse(ImageContainer container, boolean isCache) {
                Message message = Message.obtain();
                message.arg1 = tag;
                message.what = 99;
                // Volley can call onResponse at once with a null bitmap before the network result,
                // so the handler may receive what 99 with a null obj first and then again with the
                // bitmap.
                message.obj = container.getBitmap();
                handler.sendMessage(message);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Message message = Message.obtain();
                message.arg1 = tag;
                message.what = 98;
                message.obj = error;
                handler.sendMessage(message);
            }
        });
    }
}
