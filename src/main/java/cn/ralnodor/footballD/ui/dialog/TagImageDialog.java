/*
 * Shows one remote image full-screen inside a ViewFlow, choosing between an animated GIF view and
 * a zoomable static image view for each item. showImage() wraps the URL in a one-element list
 * stored under requestId and sends a message to this dialog's own handler. handleMessage() then
 * runs loadImages(), which copies that list into the inner adapter. For each page the adapter
 * looks up the image type, first from the imageTypes cache and otherwise from a header read. It
 * then starts the GIF or static load, and both paths offer a download button that saves a copy
 * into a "football" folder under FileUtil.rootDir. GIF views are collected in gifViews so the
 * dismiss listener can release them.
 */
package cn.ralnodor.footballD.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralnodor.footballD.MainApp;
import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.persis.file.FileUtil;
import cn.ralnodor.footballD.persis.image.ImageLoader;
import cn.ralnodor.footballD.remote.pojo.ImageDescPojo;
import cn.ralnodor.footballD.ui.widget.DetectImageView;
import cn.ralnodor.footballD.ui.widget.gifview.GifView;
import cn.ralnodor.footballD.ui.widget.viewflow.CircleFlowIndicator;
import cn.ralnodor.footballD.ui.widget.viewflow.ViewFlow;
import cn.ralnodor.footballD.util.DeviceUtils;
import cn.ralnodor.footballD.util.FileUtils;
import cn.ralnodor.footballD.util.MediaUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import uk.co.senab.photoview.PhotoViewAttacher;


import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TagImageDialog extends BaseDialog implements Handler.Callback,
        View.OnClickListener {

    /**
     * Bound to the looper of the thread that builds the dialog, with this dialog as callback, so
     * loadDataMessage is handled by handleMessage() on that thread.
     */
    private final Handler handler = new Handler(this);

    /**
     * Image lists keyed by request id; showImage() writes and loadImages() reads the entry for the
     * current requestId.
     */
    private HashMap<Long, List<ImageDescPojo>> imagesByRequest;

    /**
     * Cache of detected type strings keyed by image URL, filled by the header callback so later
     * views of the same URL skip the header read.
     */
    private Map<String, String> imageTypes;

    /**
     * 第一次装载默认的图片
     */
    private boolean firstLoad = true;

    private ViewFlow viewFlow;
    private CircleFlowIndicator indicator;
    private TextView loadingText;
    private TagImageAdapter adapter;
    private int index = 0;
    private View.OnClickListener itemClickListener;


    /**
     * Message code sent by showImage() and matched in handleMessage(); a compile-time constant so
     * it can be used as a switch case.
     */
    private final int loadDataMessage = 1;


    private long requestId;
    private int flowPosition;


    /**
     * gifView
     */
    private List<GifView> gifViews = new ArrayList<GifView>();

    private int screenWidth;

    private Activity activity;

    private int position;


    public TagImageDialog(Context context) {
        super(context, R.layout.dialog_view_tagimage, true);
        getWindow()
                .setBackgroundDrawableResource(R.color.common_transparent_black_bg_color);
        imageTypes = new HashMap<String, String>();
        screenWidth = DeviceUtils.getScreenSize()[0];
        imagesByRequest = new HashMap<Long, List<ImageDescPojo>>();
        // The context must be an Activity: the cast fails otherwise, and the loaders use this
        // reference for runOnUiThread and toasts.
        activity = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewFlow = (ViewFlow) findViewById(R.id.main_viewflow);
        indicator = (CircleFlowIndicator) findViewById(R.id.bottom_indicator);
        loadingText = (TextView) findViewById(R.id.loading_text);

        itemClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        };

        adapter = new TagImageAdapter();

        // Only dismiss() triggers this listener, so GIF playback is released when the dialog is
        // dismissed, not when it is merely hidden.
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                clearGifs();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_btn:
                // hide() only hides the window; it does not run the dismiss listener, so
                // clearGifs() is not called on this path.
                hide();
                break;
            default:
                break;
        }

    }

    /**
     * 清除gifview
     */
    private void clearGifs() {
        // Releases every tracked non-null GifView, then empties the list so a view is never
        // released twice by a later dismiss.
        int size = gifViews.size();
        for (int i = 0; i < size; i++) {
            GifView gifView = gifViews.get(i);
            if (gifView != null)
                gifView.release();
        }
        gifViews.clear();
    }

    /**
     * Must be called after onCreate() has built the adapter and views; the null check on
     * loadingText only guards the reset block, while loadImages() still uses them.
     */
    public void showImage(String imgUrl, int position) {

        super.show();
        this.position = position;

        // Because firstLoad is false before loadImages() runs, the indicator branch there is
        // skipped for loads started here.
        firstLoad = false;
        if (loadingText != null) {
            loadingText.setText(getContext().getText(
                    R.string.xlistview_header_hint_loading));
            loadingText.setVisibility(View.VISIBLE);
            // Empties the adapter and rebinds it so pages from a previous image are not shown
            // while the new one loads.
            adapter.clearItems();
            viewFlow.setAdapter(adapter);
        }
        List<ImageDescPojo> imgDescs = new ArrayList<ImageDescPojo>();
        ImageDescPojo desc = new ImageDescPojo();
        desc.imgUrl = imgUrl;

        imgDescs.add(desc);
        imagesByRequest.put(requestId, imgDescs);
		// Sent instead of calling loadImages() directly, so the adapter is filled on a later pass
		// of the handler's looper.
		handler.sendEmptyMessage(loadDataMessage);

    }



    private void loadImages() {
        // An absent or empty list for requestId leaves the loading text visible and switches it to
        // the load-failed message.
        List<ImageDescPojo> imgDescs = imagesByRequest.get(requestId);
        if (imgDescs != null && !(imgDescs.size() == 0)) {
            loadingText.setVisibility(View.GONE);
            adapter.setItems(imgDescs);
            // Restores the flow to flowPosition after the adapter has been filled.
            viewFlow.setAdapter(adapter, flowPosition);
            if (firstLoad) {
                viewFlow.setFlowIndicator(indicator);
            }
        } else {
            loadingText
                    .setText(getContext().getString(R.string.data_load_failed));
        }
    }


    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case loadDataMessage:
                loadImages();
                break;
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage() run after this callback as well.
        return false;
    }


    /**
     * Adapter for the ViewFlow; it keeps its own list so the caller's list can change without
     * affecting the pages shown.
     */
    class TagImageAdapter extends BaseAdapter {

        public List<ImageDescPojo> items;

        @Override
        public Object getItem(int position) {
            return itemAt(position);
        }

        public TagImageAdapter() {
            this.items = new ArrayList<ImageDescPojo>();
        }

        /**
         * Copies each element rather than keeping the caller's list; it does not call
         * notifyDataSetChanged(), so loadImages() rebinds the adapter afterwards.
         */
        public void setItems(List<ImageDescPojo> items) {
            this.items.clear();
            for (ImageDescPojo item : items) {
                this.items.add(item);
            }
        }

        public void clearItems() {
            int len = this.items.size();
            this.items.clear();
            // Notifies only when something was removed, avoiding a redraw for an already empty
            // adapter.
            if (len > 0)
                notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public ImageDescPojo itemAt(int index) {
            return items.get(index);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // A recycled view is reused only if its tag holds the current requestId; otherwise a
            // fresh item view is built and tagged with it.
            if (view == null
                    || (Long) view.getTag() != requestId) {
                view = createItemView(i);
                view.setTag(requestId);
            }
            return view;
        }

        private View createItemView(int position) {

			View view = getLayoutInflater().inflate(R.layout.item_view_tagimg,
                    null);

            // Returns null instead of a view when the list holds a null entry at this position.
            final ImageDescPojo item = items.get(position);
            if (item == null) {
                return null;
            } else {
                final ProgressBar progress = (ProgressBar) view
                        .findViewById(R.id.loading_progress);
                view.setOnClickListener(itemClickListener);
                final DetectImageView image = (DetectImageView) view
                        .findViewById(R.id.main_image);
                final GifView gif = (GifView) view
                        .findViewById(R.id.main_gif);
                final ImageView downloadImage = (ImageView) view.findViewById(R.id.download_image);
                // A cached type picks the loader at once; without one, the type is fetched from
                // the URL header and stored before loading.
                String type = imageTypes.get(item.imgUrl);


                if (type != null) {
                    if (type.equalsIgnoreCase("GIF"))
                        loadGif(item, progress, image, gif, downloadImage);
                    else
                        loadStaticImage(item, progress, image, downloadImage);
                } else {
                    ImageLoader.getInstance().readHeaderFromUrl(item.imgUrl, 20,
                            new ImageLoader.TypeCallback() {
                                @Override
                                public void onType(String type) {
                                    imageTypes.put(item.imgUrl, type);

                                    // The comparison ignores case, so "gif" and "GIF" both use the
                                    // animated path; any other type string uses the static path.
                                    if (type.equalsIgnoreCase("GIF")) {
                                        loadGif(item, progress, image, gif, downloadImage);
                                    } else {
                                        loadStaticImage(item, progress, image, downloadImage);
                                    }
                                }
                            });
                }


            }

            return view;
        }

        /**
         * 加载gif动态图
         */
        private void loadGif(final ImageDescPojo item, final ProgressBar progress, final DetectImageView image, final GifView gif,
                final ImageView downloadImage) {
            // Tapping the GIF closes the dialog, the same as tapping the item view.
            gif.setOnClickListener(itemClickListener);
            // fetchToFile hands back a local file path; the view changes are wrapped in
            // runOnUiThread so they run on the main thread whatever thread calls onPath.
            ImageLoader.getInstance().fetchToFile(item.imgUrl,
                    new ImageLoader.PathCallback() {
                        @Override
                        public void onPath(final String path) {
							activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    image.setVisibility(View.GONE);
                                    // Swaps the placeholder image and progress bar for the GIF
                                    // view and shows the download button.
                                    downloadImage.setVisibility(View.VISIBLE);
                                    progress.setVisibility(View.GONE);
                                    gif.setVisibility(View.VISIBLE);

                                    downloadImage.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            File fileDir = new File(FileUtil.rootDir+"football");
                                            if (!fileDir.exists()) {
                                                fileDir.mkdirs();
                                            }

                                            // The saved name is the file name of the local cache
                                            // path, so saving the same GIF again finds the
                                            // existing file and only shows the toast.
                                            String fileName = fileDir.getAbsolutePath() + "/" + FileUtils.getFileName(path);
                                            File file = new File(fileName);
                                            if (file.exists()) {
                                                Toast.makeText(activity, activity.getString(R.string.save_pic_tip, fileName), Toast.LENGTH_LONG).show();
                                            } else {
                                                try {
                                                    FileUtils.copyFile(path, fileName);
                                                    // After a successful copy the file is passed to the
                                                    // media scanner; on IOException the trace is printed
                                                    // and no toast appears.
                                                    MediaUtil.scanFile(MainApp.getContext(), fileName);

                                                    Toast.makeText(activity, activity.getString(R.string.save_pic_tip, fileName), Toast.LENGTH_LONG).show();

                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    });
                                }
                            });
                            // The GIF is set and started from the callback thread, and the view is
                            // recorded once so clearGifs() can release it.
                            gif.setGifImage(path);
                            gif.play();
                            if (!gifViews.contains(gif))
                                gifViews.add(gif);

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    //处理动态图加载
                                    Bitmap gifBitmap = BitmapFactory.decodeFile(path);
                                    // Scales the view height so the GIF fills the screen width
                                    // while keeping its aspect ratio: a 200×100 file on a
                                    // 1080-pixel-wide screen gives 100 × 1080 / 200 = 540 pixels.
                                    float height = ((float) gifBitmap.getHeight() * DeviceUtils.getScreenSize()[0] / gifBitmap.getWidth());
                                    // The decoded bitmap serves only to read its size and is
                                    // recycled straight away.
                                    gifBitmap.recycle();
                                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) gif.getLayoutParams();
                                    lp.height = (int) height;
                                    gif.setLayoutParams(lp);
                                    gif.invalidate();
                                }
                            });
                        }
                    });
        }




        /**
         * 加载静态图片
         */
        private void loadStaticImage(final ImageDescPojo item, final ProgressBar progress, final DetectImageView image, final ImageView downloadImage) {
            // A tap anywhere on the static image closes the dialog.
            image.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    dismiss();
                }
            });

            // Runs when the image view receives an image: the progress bar is hidden and the
            // download button appears, which happens only after the image has loaded.
            image.setImageChangeListener(new DetectImageView.ImageChangeListener() {
                @Override
                public void onImageChanged(int index) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.setVisibility(View.GONE);
                            downloadImage.setVisibility(View.VISIBLE);
                            downloadImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    File fileDir = new File(FileUtil.rootDir+"football");
                                    if (!fileDir.exists()) {
                                        fileDir.mkdirs();
                                    }

                                    // The file name comes from the remote URL; an existing file
                                    // with that name is reported through the toast without being
                                    // written again.
                                    String fileName = fileDir.getAbsolutePath() + "/" + FileUtils.getFileName(item.imgUrl);
                                    File file = new File(fileName);
                                    if (file.exists()) {
                                        Toast.makeText(activity, activity.getString(R.string.save_pic_tip, fileName), Toast.LENGTH_LONG).show();
                                    } else {
                                        try {
                                            // Loads the bitmap synchronously through Universal
                                            // Image Loader, then writes it to disk, scans it into
                                            // the media store and recycles it.
                                            Bitmap bitmap = com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(item.imgUrl);
                                            MediaUtil.saveBitmap(fileName, bitmap);
                                            MediaUtil.scanFile(MainApp.getContext(), fileName);
                                            if (bitmap != null && !bitmap.isRecycled()) {
                                                bitmap.recycle();
                                            }
                                            Toast.makeText(activity, activity.getString(R.string.save_pic_tip, fileName), Toast.LENGTH_LONG).show();

                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                    });

                }
            });
            // Posted to the handler so the display request starts only after createItemView() has
            // returned the view.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Null placeholders keep the view empty while loading, for an empty URI and on
                    // failure. The image is cached in memory and on disk, and EXIF orientation is
                    // applied.
                    DisplayImageOptions opts = new DisplayImageOptions.Builder().showImageOnLoading((Drawable)null)
                            .showImageForEmptyUri((Drawable)null)
                            .showImageOnFail((Drawable)null)
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .considerExifParams(true)
                            .build();
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(item.imgUrl, image, opts, null);
                }
            });
        }

    }
}
