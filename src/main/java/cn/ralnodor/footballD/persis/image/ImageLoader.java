/*
 * Loads remote images into ImageViews through a shared memory cache, a disk cache and HTTP.
 * display shows a cached bitmap at once; otherwise it sets a placeholder and queues a LoadTask on
 * TaskRunner's large pool. That task decodes the disk file or downloads it, caches the bitmap in
 * memory and posts a BitmapDisplayTask to mainHandler. viewUrls records the URL last requested for
 * each view, and isStale checks it before the download, after it and again on the main thread, so
 * a reused view never shows an older request's image. Other helpers save an image to a file or
 * detect its type from its leading bytes on background threads.
 */
package cn.ralnodor.footballD.persis.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.persis.file.FileUtil;
import cn.ralnodor.footballD.util.BitmapUtils;
import cn.ralnodor.footballD.util.IoUtils;
import cn.ralnodor.footballD.util.Logger;
import cn.ralnodor.footballD.util.TaskRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class ImageLoader {

	/**
	 * Static and overwritten by every display call, so BitmapDisplayTask falls back to whichever
	 * placeholder was passed most recently, for any view.
	 */
	public static int placeholderRes = R.drawable.ic_logo_corner;

	public interface BitmapCallback {
		void onBitmap(Bitmap bitmap);
	}

	public interface PathCallback {
		void onPath(String path);
	}

	public interface TypeCallback {
		void onType(String type);
	}

	static ImageLoader instance;
	static MemoryCache memoryCache = new MemoryCache();

	/**
	 * Weak keys let an otherwise unreachable view drop its entry. The map is synchronized because
	 * pool threads read it in isStale while display writes it.
	 */
	private Map<ImageView, String> viewUrls = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	/**
	 * A Handler built without a Looper binds to the creating thread's looper, so the instance has
	 * to be created on the main thread for display tasks to run there.
	 */
	Handler mainHandler = new Handler();

	public static ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	/**
	 * The URL is registered before the cache lookup, so any task still running for an earlier URL
	 * on this view finds itself stale and won't overwrite the view.
	 */
	public void display(String url, ImageView iv, int width, int height,
			int placeholder) {
		placeholderRes = placeholder;
		this.viewUrls.put(iv, url);
		Bitmap bmp = memoryCache.get(url);
		if (bmp != null) {
			iv.setImageBitmap(maybeRotate(bmp));
		} else {
			iv.setImageResource(placeholderRes);
			loadAsync(url, iv, width, height);
		}
	}

	private Bitmap maybeRotate(Bitmap bmp) {
		return rotateOnLoad ? rotate90(bmp) : bmp;
	}

	/**
	 * Takes only a width; the request this queues carries a height of 1 and the given drawable as
	 * its failure placeholder.
	 */
	public void displayWithDrawable(String url, ImageView iv, int width,
			Drawable placeHolder) {
		this.viewUrls.put(iv, url);
		Bitmap bmp = memoryCache.get(url);
		if (bmp != null) {
			iv.setImageBitmap(maybeRotate(bmp));
		} else {
			iv.setImageDrawable(placeHolder);
			loadAsyncDrawable(url, iv, width, placeHolder);
		}

	}

	private void loadAsync(String url, ImageView iv, int width, int height) {
		ImageRequest r = new ImageRequest(url, iv, width, height);

		TaskRunner.executeLarge(new LoadTask(r));
	}

	private void loadAsyncDrawable(String url, ImageView iv, int width,
			Drawable placeHolder) {
		ImageRequest r = new ImageRequest(url, iv, width, placeHolder);
		TaskRunner.executeLarge(new LoadTask(r));
	}

	private class ImageRequest {
		public String url;
		public ImageView view;
		public int height, width;
		public Drawable placeholder;
		/**
		 * Neither constructor sets this, so it stays false and every LoadTask decodes with scaled
		 * false.
		 */
		public boolean scaled;

		public ImageRequest(String newUrl, ImageView imageView, int w, int h) {
			url = newUrl;
			view = imageView;
			height = h;
			width = w;
		}

		public ImageRequest(String newUrl, ImageView imageView, int w,
				Drawable placeHolder) {
			url = newUrl;
			view = imageView;
			height = 1;
			width = w;
			placeholder = placeHolder;
		}
	}

	class LoadTask implements Runnable {
		ImageRequest request;

		LoadTask(ImageRequest r) {
			request = r;
		}

		@Override
		public void run() {

			try {
				// Skips the download when the view was rebound while this task waited in the
				// queue.
				if (isStale(request)) {
					return;
				}

				Bitmap bmp = downloadBitmap(request.url, request.width,
						request.height, request.scaled);

				// Stored even when the view has moved on, so a later display of the same URL finds
				// it in the memory cache.
				memoryCache.put(request.url, bmp);

				if (isStale(request) == false) {
					BitmapDisplayTask bd = new BitmapDisplayTask(bmp, request);
					mainHandler.post(bd);
				}
			} catch (Throwable t) {
				// Catching Throwable keeps a failed download or decode from escaping the pool
				// thread; the view keeps its placeholder.
				t.printStackTrace();
			}

		}

	}

	/**
	 * Blocks the caller. It reads the disk cache file first and fetches the URL only on a miss,
	 * with 30-second connect and read timeouts, then saves the body and decodes the saved file.
	 * Any failure yields null, and an OutOfMemoryError also empties the shared memory cache to
	 * free room for later decodes. Must run off the main thread, where Android forbids network
	 * access.
	 */
	public Bitmap downloadBitmap(String url, int width, int height, boolean scaled) {
		File f = FileUtil.getImageCacheFile(url);
		Bitmap b = BitmapUtils.decodeSampledFile(f, width, height, scaled);

		if (b == null) {
			try {
				URL u = new URL(url);
				HttpURLConnection c = (HttpURLConnection) u.openConnection();
				c.setConnectTimeout(30000);
				c.setReadTimeout(30000);
				c.setInstanceFollowRedirects(true);

				InputStream is = c.getInputStream();

				// written aside and renamed once whole, so a dropped download is not decoded as cached
				File part = new File(f.getPath() + ".part");
				OutputStream os = new FileOutputStream(part);
				IoUtils.copyStream(is, os);
				os.close();
				part.renameTo(f);
				c.disconnect();

				b = BitmapUtils.decodeSampledFile(f, width, height, scaled);
			} catch (Throwable t) {
				t.printStackTrace();

				if (t instanceof OutOfMemoryError) {
					memoryCache.clear();
				}
				b = null;
			}
		}

		return b;
	}

	private boolean rotateOnLoad;

	public void loadBitmap(final String url, final int width, final int height,
			final BitmapCallback callback) {
		TaskRunner.executeLarge(new Runnable() {
			public void run() {
				if (callback != null) {
					callback.onBitmap(downloadBitmap(url, width, height, false));
				}

			}
		});
	}

	/**
	 * Only landscape or square bitmaps are turned: 800x600 becomes a 600x800 copy, while 600x800
	 * comes back unchanged.
	 */
	private Bitmap rotate90(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		if (h > w) {
			return bitmap;
		} else {
			Matrix mtx = new Matrix();
			mtx.setRotate(90);
			return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
		}
	}

	class BitmapDisplayTask implements Runnable {
		Bitmap bitmap;
		ImageRequest request;

		public BitmapDisplayTask(Bitmap bmp, ImageRequest r) {
			bitmap = bmp;
			request = r;
		}

		@Override
		public void run() {
			// Runs on the main thread some time after posting, and in that time the view may have
			// been given another URL.
			if (isStale(request)) {
				return;
			}

			if (bitmap != null) {
				bitmap = maybeRotate(bitmap);
				request.view.setImageBitmap(bitmap);
			} else {
				// A null bitmap means the load failed; the request's own drawable takes precedence
				// over the shared placeholderRes.
				if (request.placeholder != null) {
					request.view.setImageDrawable(request.placeholder);
				} else {
					request.view.setImageResource(placeholderRes);
				}
			}
		}
	}

	/**
	 * Example: a view that asked for A and then B maps to B, so A's task is stale and B's is not.
	 * A view with no entry also counts as stale.
	 */
	boolean isStale(ImageRequest request) {
		String url = this.viewUrls.get(request.view);

		if (url == null) {
			return true;
		} else if (url.equals(request.url)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Saves the image under img_caches, named by the URL's hashCode plus the text from its last
	 * dot (for example ".gif"), and reuses that file if it already exists. The callback runs on a
	 * pool thread. It is never called when the response isn't 200 or when any step throws,
	 * including a URL without a dot, where substring(-1) throws.
	 */
	public void fetchToFile(final String url, final PathCallback callback) {
		TaskRunner.execute(new Runnable() {
			public void run() {
				try {

					final File imageDir = new File(FileUtil.rootDir,
							"img_caches");
					if (!imageDir.exists()) {
						imageDir.mkdirs();
					}
					final String tempFileName = url.hashCode()
							+ url.substring(url.lastIndexOf("."));

					final File imageFile = new File(imageDir, tempFileName);
					if (imageFile.exists()) {
						callback.onPath(imageFile.getAbsolutePath());
						return;
					} else {
						Logger.logDebug("start get the inputStream");
						URL reqURL = new URL(url);
						// 创建一个Http连接
						HttpURLConnection connection = (HttpURLConnection) reqURL
								.openConnection();
						connection.setConnectTimeout(5000);
						// 开始连接
						connection.connect();
						// 判断请求是否成功
						int responseCode = connection.getResponseCode();
						System.out.println(responseCode);
						if (responseCode == HttpURLConnection.HTTP_OK) {
							// 获取返回的数据
							final InputStream inputStream = connection
									.getInputStream();
							// written aside and renamed once whole, so a dropped download is not taken as cached
							final File partFile = new File(imageDir, tempFileName + ".part");
							final FileOutputStream outputStream = new FileOutputStream(
									partFile);
							byte[] data = new byte[1024]; // buffer for
															// streaming data
							int numRead = 0;
							while ((numRead = inputStream.read(data)) != -1) {
								outputStream.write(data, 0, numRead);
							}
							inputStream.close();
							outputStream.close();
							partFile.renameTo(imageFile);
							callback.onPath(imageFile.getAbsolutePath());
							return;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.logDebug("wrong when get the gif from internet");
				}
			}
		});
	}

	/**
	 * GIF is tested first. The PNG test skips byte 0 and matches "PNG" at bytes 1 to 3. The JPEG
	 * test looks for "JFIF" at bytes 6 to 9, so a JPEG without that marker reports "Unknown".
	 */
	private String detectImageType(byte[] header) {
		// Non-short-circuit checks: every header byte up to index 9 is read,
		// so a header shorter than ten bytes always fails
		// 检查文件头是否匹配GIF格式
		boolean isGIF = (header[0] == 'G' & header[1] == 'I' & header[2] == 'F');

		// 检查文件头是否匹配PNG格式
		boolean isPNG = (header[1] == 'P' & header[2] == 'N' & header[3] == 'G');

		// 检查文件头是否匹配JPEG/JPG格式
		boolean isJPEG = (header[6] == 'J' & header[7] == 'F'
				& header[8] == 'I' & header[9] == 'F');

		if (isGIF) {
			return "GIF";
		} else if (isPNG) {
			return "PNG";
		} else if (isJPEG) {
			return "JPG";
		} else {
			return "Unknown"; // 非图片文件或无法识别类型
		}
	}

	/**
	 * Starts a new thread per call. A single read may return fewer than headerSize bytes, which
	 * leaves trailing zeros in the buffer. The callback runs on that thread and isn't called for a
	 * non-200 reply or a failure such as a headerSize under 10.
	 */
	public void readHeaderFromUrl(final String url, final int headerSize,
			final TypeCallback typeCallback) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL reqURL = new URL(url);
					// 创建一个Http连接
					HttpURLConnection connection = (HttpURLConnection) reqURL
							.openConnection();
					connection.setConnectTimeout(5000);
					// 开始连接
					connection.connect();
					// 判断请求是否成功
					int responseCode = connection.getResponseCode();
					if (responseCode == HttpURLConnection.HTTP_OK) {
						// 获取返回的数据
						final InputStream inputStream = connection
								.getInputStream();
						byte[] data = new byte[headerSize]; // buffer for
						// streaming data

						inputStream.read(data);
						inputStream.close();
						typeCallback.onType(detectImageType(data));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	public void readHeaderFromFile(final String path, final int headerSize,
			final TypeCallback typeCallback) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final InputStream inputStream = new FileInputStream(
							path);
					byte[] data = new byte[headerSize]; // buffer for
					// streaming data

					inputStream.read(data);
					inputStream.close();
					typeCallback.onType(detectImageType(data));
				} catch (Exception e) {
					e.printStackTrace();
					// On any failure the callback gets "Jpg", spelled differently from the "JPG"
					// that detectImageType returns, so an exact comparison with "JPG" won't match
					// it.
					typeCallback.onType("Jpg");
				}
			}
		}).start();

	}

}
