/*
 * Full-screen image pager that reads a list of image URLs and a start index from the launching
 * intent and shows them in a ViewFlow with a circle indicator. For each page the adapter needs the
 * image type, which it reads once from the URL's header and then caches per URL. GIFs are fetched
 * to a local file and played in a GifView; other images go to a zoomable PhotoView. Tapping an
 * image closes the activity. The download button stores the image in a football folder under
 * FileUtil.rootDir. GifViews that got an image are collected and released in onDestroy.
 */
package cn.ralnodor.footballD.ui.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import cn.ralnodor.footballD.MainApp;
import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.persis.file.FileUtil;
import cn.ralnodor.footballD.persis.image.ImageLoader;
import cn.ralnodor.footballD.ui.page.base.BaseActivity;
import cn.ralnodor.footballD.ui.widget.gifview.GifView;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;
import cn.ralnodor.footballD.ui.widget.viewflow.CircleFlowIndicator;
import cn.ralnodor.footballD.ui.widget.viewflow.ViewFlow;
import cn.ralnodor.footballD.util.FileUtils;
import cn.ralnodor.footballD.util.MediaUtil;



import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowImgPage extends BaseActivity {
	private ViewFlow m_viewFlow;
	private CircleFlowIndicator m_circleFlowIndicator;

	/**
	 * GifViews that have received an image; releaseGifViews releases them.
	 */
	private List<GifView> m_gifViews = new ArrayList();

	/**
	 * Maps each URL to the type string read from its header. getView checks this map first, so
	 * each URL's header is read at most once while the activity lives.
	 */
	private Map<String, String> m_imgTypes = new HashMap();

	public void onCreate(Bundle savedInstanceState) {
		setHomeAsUp(false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_show_img);
		initImageFlow();
	}

	private void initImageFlow() {
		Intent intent = getIntent();
		ArrayList imageUrls = intent.getStringArrayListExtra("imgs");
		// The "index" extra defaults to 0, so the first image opens when the intent leaves it out.
		int startIndex = intent.getIntExtra("index", 0);
		this.m_viewFlow = ((ViewFlow) findViewById(R.id.img_viewFlow));
		this.m_circleFlowIndicator = ((CircleFlowIndicator) findViewById(R.id.flowIndicator));

		ImageAdapter imageAdapter = new ImageAdapter(this, imageUrls);
		// startIndex picks the opening page; for example, index 2 with five URLs opens on the
		// third image.
		this.m_viewFlow.setAdapter(imageAdapter, startIndex);

		this.m_viewFlow.setFlowIndicator(this.m_circleFlowIndicator);
	}

	protected void onDestroy() {
		super.onDestroy();
		// The GifViews are released after the base teardown. The list is then emptied, so a second
		// call finds nothing to release.
		releaseGifViews();
	}

	private void releaseGifViews() {
		for (int i = 0; i < this.m_gifViews.size(); ++i) {
			GifView gifView = this.m_gifViews.get(i);
			if (gifView == null)
				continue;
			gifView.release();
		}

		this.m_gifViews.clear();
	}

	protected void onStop() {
		super.onStop();
	}

	class ImageAdapter extends BaseAdapter {
		private ArrayList<String> imageUrls;
		private LayoutInflater inflater;
		private Context context;
		private ImageLoader imageLoader;

		/**
		 * One listener shared by every GIF page: a click finishes the whole activity.
		 */
		private View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				ShowImgPage.this.finish();
			}
		};

		public ImageAdapter(Context context, ArrayList<String> imageUrls) {
			this.inflater = LayoutInflater.from(context);
			this.imageUrls = imageUrls;
			this.imageLoader = ImageLoader.getInstance();
			this.context = context;
		}

		public int getCount() {
			// One page per URL.
			return this.imageUrls.size();
		}

		public Object getItem(int position) {
			return getImageUrl(position);
		}

		public String getImageUrl(int position) {
			return this.imageUrls.get(position);
		}

		public long getItemId(int position) {
			// The position is also the item id.
			return position;
		}

		public View getView(int position, View view, ViewGroup viewGroup) {
			final ViewHolder holder;
			// A new page inflates item_pic_viewflow and keeps its three widgets in a ViewHolder
			// tag. A recycled view reuses its tag, so one holder can serve different positions
			// over time.
			if (view == null) {
				holder = new ViewHolder();

				view = this.inflater.inflate(R.layout.item_pic_viewflow, null);
				holder.photoView = (PhotoView) view
						.findViewById(R.id.pic_imageView);
				holder.gifView = (GifView) view.findViewById(R.id.main_gif);
				holder.downloadButton = ((ImageView) view
						.findViewById(R.id.download_image));

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// The image type is looked up once per URL and cached
			String fileType = m_imgTypes.get(this.imageUrls.get(position));

			if (fileType == null) {
				// The type is not cached yet, so readHeaderFromUrl is called with the URL and 10,
				// and the type arrives through onType.
				ImageLoader.getInstance().readHeaderFromUrl(
						this.imageUrls.get(position), 10,
						new ImageLoader.TypeCallback() {
							@Override
							public void onType(final String picType) {
								// read on a worker thread; the views are set on the UI thread
								runOnUiThread(new Runnable() {
									public void run() {
										String url = imageUrls.get(position);
										m_imgTypes.put(url, picType);

										// The match ignores case, so "gif" and "GIF" both take the
										// GifView path. Every other type goes to the PhotoView
										// path.
										if (picType.equalsIgnoreCase("GIF"))
											showGifImage(position, holder);
										else
											showPhotoImage(position, holder);
									}
								});
							}
						});
			} else {
				// The type is cached, so the same choice is made directly with no header read.
				if (fileType.equalsIgnoreCase("GIF")) {
					showGifImage(position, holder);
				} else {
					showPhotoImage(position, holder);
				}
			}

			return view;
		}

		/**
		 * Shows the GIF layer and hides the photo layer. The image is fetched to a local file
		 * because setGifImage takes a path.
		 */
		private void showGifImage(final int position, final ViewHolder holder) {
			holder.photoView.setVisibility(View.GONE);
			holder.gifView.setVisibility(View.VISIBLE);
			holder.gifView.setOnClickListener(listener);
			holder.downloadButton.setVisibility(View.VISIBLE);

			// fetchToFile reports the local path through onPath. The download listener is attached
			// only there, so on a newly inflated page the visible button has no listener until the
			// file arrives.
			this.imageLoader.fetchToFile(this.imageUrls.get(position),
					new ImageLoader.PathCallback() {
						@Override
						public void onPath(final String path) {
							holder.gifView.setGifImage(path);
							// The contains check keeps each view in the list once, so releaseGifViews
							// releases it only once.
							if (!m_gifViews.contains(holder.gifView)) {
								m_gifViews.add(holder.gifView);
							}
							holder.gifView.play();

							// The listener is attached on the UI thread and captures path. Saving
							// therefore copies the file that was already fetched and does not load
							// the URL again.
							runOnUiThread(new Runnable() {
								public void run() {
									holder.downloadButton
											.setOnClickListener(new View.OnClickListener() {
												public void onClick(View v) {
													File dir = new File(
															FileUtil.rootDir
																	+ "football");
													if (!dir.exists()) {
														dir.mkdirs();
													}

													String savePath = dir.getAbsolutePath() + "/"
															+ FileUtils.getFileName(path);

													File file = new File(savePath);
													// An existing file is never overwritten. The same
													// save tip with the path is shown whether or not a
													// copy was made.
													if (file.exists()) {
														Toast.makeText(
																ShowImgPage.this,
																ShowImgPage.this
																		.getString(R.string.save_pic_tip, savePath),
																Toast.LENGTH_LONG)
																.show();
													} else {
														try {
															FileUtils.copyFile(path,
																	savePath);
															MediaUtil
																	.scanFile(MainApp
																			.getContext(),
																			savePath);
															Toast
																	.makeText(
																			ShowImgPage.this,
																			ShowImgPage.this
																					.getString(R.string.save_pic_tip,
																							savePath),
																			Toast.LENGTH_LONG)
																	.show();
														} catch (IOException e) {
															// If the copy fails, only the stack trace is printed
															// and no toast is shown.
															e
																	.printStackTrace();
														}
													}
												}
											});
								}
							});
						}
					});
		}

		private void showPhotoImage(final int position,
				final ViewHolder holder) {
			int screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;

			holder.photoView.setVisibility(View.VISIBLE);
			holder.gifView.setVisibility(View.GONE);
			holder.downloadButton.setVisibility(View.VISIBLE);

			this.imageLoader.displayWithDrawable(this.imageUrls.get(position),
					holder.photoView, screenWidth, ShowImgPage.this
							.getResources().getDrawable(R.drawable.ic_home_bg));

			// A tap finishes the activity through the adapter's context, which is the ShowImgPage
			// passed in from initImageFlow.
			holder.photoView
					.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
						@Override
						public void onViewTap(View v,
								float x,
								float y) {
							((Activity) ShowImgPage.ImageAdapter.this.context)
									.finish();
						}
					});
			holder.downloadButton
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							File dir = new File(FileUtil.rootDir
									+ "football");
							if (!dir.exists()) {
								dir.mkdirs();
							}

							// Here the file name comes from the URL, while the GIF path takes it
							// from the local file path.
							String savePath = dir.getAbsolutePath()
									+ "/"
									+ FileUtils
											.getFileName(ImageAdapter.this.imageUrls
													.get(position));
							File file = new File(savePath);
							if (file.exists()) {
								Toast.makeText(ShowImgPage.this,
										ShowImgPage.this.getString(R.string.save_pic_tip, savePath), Toast.LENGTH_LONG)
										.show();
							} else {
								try {
									// This is the universal-image-loader singleton, not the app's
									// ImageLoader field. loadImageSync returns only after the
									// bitmap has loaded.
									Bitmap bitmap = com.nostra13.universalimageloader.core.ImageLoader
											.getInstance()
											.loadImageSync(ImageAdapter.this.imageUrls
													.get(position));
									MediaUtil.saveBitmap(savePath,
											bitmap);
									MediaUtil.scanFile(MainApp
											.getContext(), savePath);

									// The bitmap is recycled after it is saved and scanned. The
									// check skips a null or already recycled result.
									if ((bitmap != null)
											&& (!bitmap.isRecycled())) {
										bitmap.recycle();
									}

									Toast.makeText(ShowImgPage.this, ShowImgPage.this.getString(R.string.save_pic_tip, savePath), Toast.LENGTH_LONG).show();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					});
		}

		/**
		 * Both image views exist on every page; only their visibility decides which one shows.
		 */
		class ViewHolder {
			PhotoView photoView;
			GifView gifView;
			ImageView downloadButton;
		}
	}
}
