/*
 * Offers two ways to get a photo: pick one from the gallery or take one with the camera. The
 * chosen activity is started for a result from the hosting Activity, with request code 1 for
 * gallery picks and 1337 for camera shots. For the camera, a temp JPEG file is made first and its
 * Uri is passed as the output. The caller reads that Uri back through getPhotoUri. After a choice
 * the dialog hides rather than dismisses.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.persis.file.FileUtil;
import cn.ralnodor.footballD.util.Logger;

import java.io.File;

public class PickPhotoDialog extends BaseDialog implements View.OnClickListener {
	private TextView localButton;
	private TextView cameraButton;
	private ImageView cancelImage;
	private Context context;
	private Uri photoUri;
	private DialogInterface.OnClickListener cancelListener;

	/**
	 * The context must be an Activity, since onClick casts it to start activities for results.
	 */
	public PickPhotoDialog(Context context) {
		super(context, R.layout.dialog_get_pic_method, true);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		localButton = (TextView) findViewById(R.id.local_btn);
		cameraButton = (TextView) findViewById(R.id.camera_btn);
		cancelImage = (ImageView) findViewById(R.id.cancel_image);

		cancelImage.setOnClickListener(this);
		localButton.setOnClickListener(this);
		cameraButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_image:
			if (cancelListener != null) {
				// The cancel listener gets this dialog and the cancel view id as its which
				// argument.
				cancelListener.onClick(this, R.id.cancel_image);
			}
			hide();
			break;
		case R.id.local_btn:
			// start local selection
			Intent pickIntent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			((Activity) context).startActivityForResult(pickIntent, 1);
			hide();
			break;
		case R.id.camera_btn:
			// start camera
			this.prepareCameraUri();
			// If no temp file has been made yet, photoUri is null, so the camera does not start
			// and the dialog stays open.
			if (photoUri != null) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				intent.putExtra("return-data", true);
				((Activity) context).startActivityForResult(intent, 1337);
				hide();
			}
			break;
		}
	}

	private void prepareCameraUri() {
		try {
			// On failure photoUri keeps its earlier value, and the user is told by a toast.
			File f = FileUtil.createTempFile("camtmp", ".jpg");
			photoUri = Uri.fromFile(f);
		} catch (Exception e) {
			Logger.logError("Can't create file to take picture!");
			Toast.makeText(getContext(),
					"Please check SD card! Image shot is impossible!",
					Toast.LENGTH_LONG).show();
		}
	}

	public Uri getPhotoUri() {
		// Null until a temp file has been created. The caller's result handling finds the camera
		// shot here.
		return photoUri;
	}
}
