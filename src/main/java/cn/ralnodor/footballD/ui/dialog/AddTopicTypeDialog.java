/*
 * Shows a full-screen chooser with three ways to start a topic: take a photo, pick from the
 * gallery, or write plain text. When the dialog is shown, the three option rows slide up and fade
 * in with staggered durations. Tapping an option plays a short grow animation, and that
 * animation's end listener opens the matching screen and hides the dialog. Tapping the close image
 * runs the reverse slide and fade on every row and on the close image, and the photo row's end
 * callback dismisses the dialog. The camera path keeps the output file Uri in a field, so the host
 * activity can read it back through getPhotoUri.
 */
package cn.ralnodor.footballD.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;

import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.persis.file.FileUtil;
import cn.ralnodor.footballD.ui.page.nav.PageNavigator;
import cn.ralnodor.footballD.ui.widget.ScaleRadioButton;
import cn.ralnodor.footballD.util.Logger;

/**
 * 发表话题 选择
 */
public class AddTopicTypeDialog extends BaseDialog implements View.OnClickListener{

	/**
	 * Host context. The gallery and camera paths cast it to Activity to start an activity for a
	 * result, so it must be an Activity when those options are used.
	 */
	private Context context;
	/**
	 * Set by createPhotoFile. If creating the file fails, the field keeps its previous value,
	 * which is null on first use. takePhoto starts the camera only when the field is non-null.
	 */
	private Uri photoUri;

	/**
	 * 插入动画
	 */
	private AnimationSet photoInAnim, picInAnim, textInAnim;
	/**
	 * 退出动画
	 */
	private AnimationSet photoOutAnim, picOutAnim, textOutAnim, closeOutAnim;
	/**
	 * Press feedback for each option button. Each grows its button and starts that option's action
	 * when it ends.
	 */
	private ScaleAnimation photoScaleAnim, picScaleAnim, textScaleAnim;

	// 控件
	private ImageView closeImage;
	private ScaleRadioButton photoButton, picButton, textButton;
	private LinearLayout photoLayout, picLayout, textLayout;

	private DialogInterface.OnClickListener clickListener;


	public AddTopicTypeDialog(Context context){
		super(context, R.layout.page_add_topic_type, true);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		closeImage = (ImageView) findViewById(R.id.close_image);
		photoButton = (ScaleRadioButton) findViewById(R.id.photo_btn);
		picButton = (ScaleRadioButton) findViewById(R.id.pic_btn);
		textButton = (ScaleRadioButton) findViewById(R.id.text_btn);

		photoLayout = (LinearLayout) findViewById(R.id.photo_linear);
		picLayout = (LinearLayout) findViewById(R.id.pic_linear);
		textLayout = (LinearLayout) findViewById(R.id.text_linear);

		closeImage.setOnClickListener(this);
		photoButton.setOnClickListener(this);
		picButton.setOnClickListener(this);
		textButton.setOnClickListener(this);

		getWindow().setWindowAnimations(R.style.DialogAnimationSlideBottom);
		initAnimations();
	}

	private void initAnimations() {
		// Entrance: fromYDelta 1 and toYDelta 0 move a row up from one of its own heights below
		// into place, while alpha goes from 0 to 1. Durations of 250, 350 and 450 ms let the photo
		// row settle first, then the picture row, then the text row.
		photoInAnim = createAnimation(1, 0, 0, 1, 250, photoLayout, false);
		picInAnim = createAnimation(1, 0, 0, 1, 350, picLayout, false);
		textInAnim = createAnimation(1, 0, 0, 1, 450, textLayout, false);

		// Exit reverses the entrance. Only the photo row's exit has a finish callback; it
		// re-enables the close image that runExitAnimations disabled and then dismisses the
		// dialog.
		photoOutAnim = createAnimation(0, 1, 1, 0, 250, photoLayout, true, new OnFinishListener() {

			@Override
			public void onFinish() {
				closeImage.setEnabled(true);
				AddTopicTypeDialog.this.dismiss();
			}
		});

		picOutAnim = createAnimation(0, 1, 1, 0, 350, picLayout, true);
		textOutAnim = createAnimation(0, 1, 1, 0, 450, textLayout, true);
		closeOutAnim = createAnimation(0, 1, 1, 0, 350, closeImage, true);

		// Each action runs from onAnimationEnd, so the grow feedback finishes before another
		// screen opens.
		photoScaleAnim = createScaleAnimation(new BaseAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				super.onAnimationEnd(animation);
				takePhoto();
			}
		});

		picScaleAnim = createScaleAnimation(new BaseAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				super.onAnimationEnd(animation);
				pickFromGallery();
			}
		});

		textScaleAnim = createScaleAnimation(new BaseAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				super.onAnimationEnd(animation);
				onTextTypeChosen();
			}

		});
	}

	/**
	 * Disables the close image first, so a second tap cannot restart the exit while it is running.
	 */
	private void runExitAnimations() {
		closeImage.setEnabled(false);
		photoLayout.startAnimation(photoOutAnim);
		picLayout.startAnimation(picOutAnim);
		textLayout.startAnimation(textOutAnim);
		closeImage.startAnimation(closeOutAnim);
	}

	private void runEntranceAnimations() {
		photoLayout.startAnimation(photoInAnim);
		picLayout.startAnimation(picInAnim);
		textLayout.startAnimation(textInAnim);
	}

	@Override
	public void show() {
		// The first show triggers onCreate, which builds the animations, so they exist before
		// runEntranceAnimations uses them.
		super.show();

		runEntranceAnimations();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		// An option tap only starts its grow animation; the real action runs from that animation's
		// end listener set up in initAnimations.
		switch (id) {
		case R.id.photo_btn:
			photoButton.startAnimation(photoScaleAnim);
			break;

		case R.id.pic_btn:
			picButton.startAnimation(picScaleAnim);
			break;

		case R.id.text_btn:
			textButton.startAnimation(textScaleAnim);
			break;

		case R.id.close_image:
			runExitAnimations();
			break;

		default:
			break;
		}
		if(clickListener != null){
			clickListener.onClick(this, id);
		}
	}

	/**
	 * Opens the topic editor with an empty string as its second argument, then hides the dialog
	 * instead of dismissing it.
	 */
	final void onTextTypeChosen(){
		//	跳转纯文本发表页面
		PageNavigator.openAddTopicWithPicture(context, "");
		hide();
	}

	/**
	 * Starts the system image picker with request code 1; the chosen image comes back to the host
	 * Activity's onActivityResult.
	 */
	final void pickFromGallery(){
		//	跳转系统的相册页面	
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		((Activity)context).startActivityForResult(intent,
				1);
		hide();
	}

	/**
	 * Creates a temporary jpg and passes its Uri as EXTRA_OUTPUT, so the camera writes the full
	 * image to that file. The result returns with request code 1337. When no Uri exists, the
	 * camera is not started and the dialog stays visible.
	 */
	final void takePhoto(){
		//	跳转系统的拍照页面
		createPhotoFile();
		if(photoUri != null){
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			cameraIntent.putExtra("return-data", true);
			((Activity)context).startActivityForResult(cameraIntent,
					1337);
			hide();
		}
	}

	/**
	 * Any exception from FileUtil.createTempFile is logged and shown to the user as a long toast.
	 * photoUri is left unchanged.
	 */
	private void createPhotoFile(){
		try {
			File file = FileUtil.createTempFile("camtmp", ".jpg");
			photoUri = Uri.fromFile(file);
		} catch (Exception e) {
			Logger.logError("Can't create file to take picture!");
			Toast.makeText(getContext(), "Please check SD card! Image shot is impossible!", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Read by the host after the camera result arrives, to find the file the camera wrote.
	 */
	public Uri getPhotoUri(){
		return photoUri;
	}


	/**
	 * Y deltas are fractions of the target's own height, so a value of 1 means one full height
	 * below. AnimationSet(false) lets the translate keep its own decelerate interpolator. Both
	 * parts wait 200 ms before they start. On end, the target is set INVISIBLE or VISIBLE
	 * according to hide, so an exited row does not reappear. The optional callback runs after
	 * that.
	 */
	private AnimationSet createAnimation(float fromYDelta, float toYDelta, float fromAlpha, float toAlpha,
			long duration, final View target, final boolean hide, final OnFinishListener onFinishListener) {

		TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, fromYDelta, Animation.RELATIVE_TO_SELF, toYDelta);
		translate.setStartOffset(200);
		translate.setInterpolator(new DecelerateInterpolator(2));

		AlphaAnimation alpha = new AlphaAnimation(fromAlpha, toAlpha);
		alpha.setStartOffset(200);

		AnimationSet set = new AnimationSet(false);
		set.addAnimation(translate);
		set.addAnimation(alpha);
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (hide) {
					target.setVisibility(View.INVISIBLE);
				} else {
					target.setVisibility(View.VISIBLE);
				}

				if (onFinishListener != null) {
					onFinishListener.onFinish();
				}
			}
		});
		set.setDuration(duration);
		return set;
	}

	private AnimationSet createAnimation(float fromYDelta, float toYDelta, float fromAlpha, float toAlpha,
			long duration, final View target, final boolean hide) {
		return createAnimation(fromYDelta, toYDelta, fromAlpha, toAlpha, duration, target, hide, null);
	}

	/**
	 * Scales from 1.0 to 1.4 on both axes around the view's centre (pivot 0.5, 0.5 relative to
	 * itself) over 200 ms. No fill-after is set, so the button returns to its normal size.
	 */
	private ScaleAnimation createScaleAnimation(Animation.AnimationListener listener){
		ScaleAnimation animation = new ScaleAnimation(1.0f, 1.4f, 1.0f, 1.4f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(200);
		if(listener != null){
			animation.setAnimationListener(listener);
		}
		return animation;
	}

	/**
	 * Empty listener, so the scale listeners above only need to override onAnimationEnd.
	 */
	public class BaseAnimationListener implements Animation.AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * Called by createAnimation's end listener after the target's visibility has been set.
	 */
	public interface OnFinishListener {
		void onFinish();
	}
}
