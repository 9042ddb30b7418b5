/*
 * Yes/no dialog with an optional text field. Callers configure it with the setters before the
 * first show, because onCreate reads title, content, defaultText and paddedEditor once to fill the
 * views. Either image button calls its listener with the dialog and the button's view id as which.
 * The dialog then dismisses itself unless keepOpen was set, in which case the caller must dismiss
 * it. In editable mode the message row is hidden and an EditText is shown; getInputText returns
 * its text.
 */
package cn.ralnodor.footballD.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralnodor.footballD.R;

/**
 * 确认对话框
 */
public class ConfirmDialog extends BaseDialog implements View.OnClickListener{

	private boolean editable = false;
	private boolean keepOpen = false;
	private boolean paddedEditor = false;
	private String title, content;
	private String defaultText;

	private int gravity = Gravity.CENTER;

	private TextView titleView ,contentView;
	private EditText editView;
	private ImageView cancelImage, confirmImage;
	private DialogInterface.OnClickListener confirmListener, cancelListener;

	public ConfirmDialog(Context context, boolean editable) {
		// Not cancelable, so the back key does not close it; keepOpen stays false.
		super(context, R.layout.dialog_confirm, false);
		this.editable = editable;
	}

	public ConfirmDialog(Context context, boolean editable, boolean keepOpen){
		super(context, R.layout.dialog_confirm, false);
		this.keepOpen = keepOpen;
		this.editable = editable;
	}

	public void setEditorPadded( boolean padded ){
		this.paddedEditor = padded;
	}

	public void setDefaultText( String defaultText ){
		this.defaultText = defaultText;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		titleView = (TextView) findViewById(R.id.title_text);
		contentView = (TextView) findViewById(R.id.content_text);
		editView = (EditText) findViewById(R.id.content_edit);

		// A null or empty string leaves the layout's own text in place.
		if(!TextUtils.isEmpty(title)){
			titleView.setText(title);
		}

		if(!TextUtils.isEmpty(content)){
			contentView.setText(content);
		}

		// Editable mode replaces the message row with the input field and narrows the window.
		if( editable ){
			findViewById(R.id.content_linear).setVisibility(View.GONE);
			editView.setVisibility(View.VISIBLE);

			setupEditor();

			if( !TextUtils.isEmpty(defaultText) ){
				editView.setText(defaultText);
				// Puts the cursor after the default text.
				editView.setSelection(defaultText.length());
			}
			if( paddedEditor ){
				// Padded mode replaces the layout params with full width and wrapped height,
				// centres the text, and adds horizontal padding of common_child_padding with no
				// vertical padding.
				editView.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				editView.setGravity(Gravity.CENTER);
				editView.setBackgroundResource(R.drawable.ic_pop_dialog);
				int padding = (int) getContext().getResources().getDimension(R.dimen.common_child_padding);

				editView.setPadding(padding, 0, padding, 0);
			}
		}

		cancelImage = (ImageView) findViewById(R.id.cancel_image);
		confirmImage = (ImageView) findViewById(R.id.confirm_image);

		cancelImage.setOnClickListener(this);
		confirmImage.setOnClickListener(this);
	}

	/**
	 * Called after BaseDialog.onCreate, so this width replaces the full width set there. It also
	 * removes the dimming behind the window.
	 */
	private void setupEditor() {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		Resources resources = getContext().getResources();
		params.width = (int) resources.getDimension(R.dimen.dialog_editable_width);

		getWindow().setAttributes(params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_image:
			if(cancelListener != null){
				cancelListener.onClick(ConfirmDialog.this, R.id.cancel_image);
			}
			break;

		case R.id.confirm_image:
			if(confirmListener != null){
				confirmListener.onClick(ConfirmDialog.this, R.id.confirm_image);
			}
			break;

		default:
			break;
		}
		// Dismissal happens after the listener call, so a listener can still read getInputText.
		if(!keepOpen){
			dismiss();
		}
	}

	public ConfirmDialog setTitleText(String title){
		this.title = title;
		return this;
	}

	public ConfirmDialog setContentText(String content){
		this.content = content;
		return this;
	}

	public ConfirmDialog setConfirmListener(final DialogInterface.OnClickListener confirmListener){
		this.confirmListener = confirmListener;
		return this;
	}

	public ConfirmDialog setCancelListener(final DialogInterface.OnClickListener cancelListener){
		this.cancelListener = cancelListener;
		return this;
	}

	/**
	 * editView is assigned in onCreate, so this method needs the dialog to have been shown first.
	 */
	public String getInputText(){
		return editView.getText().toString();
	}

}
