/*
 * Shows a dark confirm dialog with cancel and confirm images, plus either a message or a text
 * field, chosen once by the constructor's editable flag. The chained setters only store title,
 * message and preset text, and onCreate applies them, so they must be called before the dialog is
 * first shown. A tap on either image calls the matching DialogInterface listener and then
 * dismisses the dialog. In editable mode, showWithKeyboard shows the dialog and raises the soft
 * keyboard after a delay, and getInputText reads the field.
 */
package cn.ralnodor.footballD.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.util.KeyboardUtils;

/**
 * Confirm dialog with two buttons: 1)cancel, 2)confirm. Could switch to show
 * message text or input text through editable argument.
 */
public class ConfirmEditDialog extends BaseDialog implements View.OnClickListener {
	private TextView titleText;
	private TextView contentText;
	private EditText editText;
	private ImageView cancelImage;
	private ImageView confirmImage;
	private String title;
	private String message;
	private int gravity = Gravity.CENTER;
	private DialogInterface.OnClickListener confirmListener;
	private DialogInterface.OnClickListener cancelListener;
	private boolean editable = false;
	private String presetText;
	private boolean centered = false;

	public void setCentered(boolean centered) {
		this.centered = centered;
	}

	public ConfirmEditDialog(Context context, boolean editable) {
		super(context, R.layout.dialog_dark_confirm, false);
		this.editable = editable;
	}

	/**
	 * While true, onClick leaves the dialog open after calling the listener.
	 */
	private boolean keepShowing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleText = (TextView) findViewById(R.id.title_text);
		contentText = (TextView) findViewById(R.id.content_text);
		editText = (EditText) findViewById(R.id.content_edit);

		// A null or empty value leaves the layout's own text in place.
		if (!TextUtils.isEmpty(title)) {
			titleText.setText(title);
		}
		if (!TextUtils.isEmpty(message)) {
			contentText.setText(message);
		}

		// The edit field replaces the whole content row. The window is widened to
		// dialog_editable_width and stops dimming what lies behind it.
		if (this.editable) {
			findViewById(R.id.content_linear).setVisibility(View.GONE);
			editText.setVisibility(View.VISIBLE);

			applyEditWidth();

			if (!TextUtils.isEmpty(presetText)) {
				editText.setText(presetText);
				// Puts the cursor after the preset text, for example at index 5 for "hello", so
				// typing appends to it.
				editText.setSelection(presetText.length());
			}

			// Centered mode stretches the field across the dialog, centers its text and gives it
			// common_child_padding on the left and right, with none at the top and bottom.
			if (centered) {
				editText.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				editText.setGravity(Gravity.CENTER);
				editText.setBackgroundResource(R.drawable.ic_pop_dialog);
				int padding = (int) getContext().getResources().getDimension(
						R.dimen.common_child_padding);
				editText.setPadding(padding, 0, padding, 0);
			}
		}

		cancelImage = (ImageView) findViewById(R.id.cancel_image);
		confirmImage = (ImageView) findViewById(R.id.confirm_image);
		cancelImage.setOnClickListener(this);
		confirmImage.setOnClickListener(this);
	}

	private void applyEditWidth() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		lp.width = (int) getContext().getResources().getDimension(
				R.dimen.dialog_editable_width);
		// setAttributes pushes the new width and the cleared dim flag to the window.
		getWindow().setAttributes(lp);
	}

	public void showWithKeyboard(boolean withKeyboard) {
		// show runs first so that onCreate has created editText before the keyboard request refers
		// to it. The Handler uses the calling thread's looper, and the keyboard helper gets a 200
		// ms delay.
		super.show();
		Handler handler = new Handler();
		if (withKeyboard) {
			KeyboardUtils.showKeyboardDelayed(handler, editText, 200);
		}
	}

	@Override
	public void onClick(View v) {
		// Listeners receive the clicked view id as the which argument, not the DialogInterface
		// button constants.
		switch (v.getId()) {
		case R.id.cancel_image:
			if (cancelListener != null) {
				cancelListener.onClick(this, R.id.cancel_image);
			}
			break;
		case R.id.confirm_image:
			if (confirmListener != null) {
				confirmListener.onClick(this, R.id.confirm_image);
			}
			break;
		default:
			break;
		}
		if (!keepShowing) {
			dismiss();
		}
	}

	public ConfirmEditDialog setTitle(String title) {
		this.title = title;
		return this;
	}

	public ConfirmEditDialog setMessage(String message) {
		this.message = message;
		return this;
	}

	public ConfirmEditDialog setPresetText(String presetText) {
		this.presetText = presetText;
		return this;
	}

	public ConfirmEditDialog setConfirmListener(DialogInterface.OnClickListener listener) {
		this.confirmListener = listener;
		return this;
	}

	public ConfirmEditDialog setCancelListener(DialogInterface.OnClickListener listener) {
		this.cancelListener = listener;
		return this;
	}

	public String getInputText() {
		// Works only after onCreate has run, since editText is found there.
		return this.editText.getText().toString();
	}

	public void clearInput() {
		this.editText.setText("");
	}
}
