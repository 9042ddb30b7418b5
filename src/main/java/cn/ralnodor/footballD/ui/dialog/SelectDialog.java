/*
 * Shows a titled choice between two text options plus a cancel icon, and reports the tap through
 * DialogInterface.OnClickListener callbacks. setItems supplies the labels and the item listener
 * before the dialog is shown; onCreate fills the views, and onClick forwards each tap and then
 * dismisses the dialog.
 */
package cn.ralnodor.footballD.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralnodor.footballD.R;

public class SelectDialog extends BaseDialog implements View.OnClickListener {
    private TextView titleText, firstText, secondText;
    private ImageView cancelImage, confirmImage;
    private DialogInterface.OnClickListener itemListener;
    private DialogInterface.OnClickListener confirmListener;
    private DialogInterface.OnClickListener cancelListener;
    private String[] items;
    private String title;
    private boolean persistent = false;//是否是常驻显示

    public SelectDialog(Context context) {
        super(context, R.layout.dialog_select, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText = (TextView)findViewById(R.id.title_text);
        firstText = (TextView)findViewById(R.id.first_text);
        secondText = (TextView)findViewById(R.id.second_text);

        if(!TextUtils.isEmpty(title)){
            titleText.setText(title);
        }

        // items must be set through setItems before the first show, because it is read here. Only
        // the first two entries are used, and with fewer than two entries both texts keep their
        // layout values.
        if(items.length > 1) {
            firstText.setText(items[0]);
            secondText.setText(items[1]);
        }

        cancelImage = (ImageView)findViewById(R.id.cancel_image);
        confirmImage = (ImageView)findViewById(R.id.confirm_image);

        cancelImage.setOnClickListener(this);
        firstText.setOnClickListener(this);
        secondText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Item taps pass index 0 or 1 as the which argument, while the cancel and confirm
        // listeners receive their view id instead.
        switch (v.getId()){
            case R.id.cancel_image:
                if(cancelListener != null){
                    cancelListener.onClick(this, R.id.cancel_image);
                }
                break;

            case R.id.confirm_image:
                if(confirmListener != null){
                    confirmListener.onClick(this, R.id.confirm_image);
                }
                break;
            case R.id.first_text:
                if(itemListener != null){
                    itemListener.onClick(this, 0);
                }
                break;

            case R.id.second_text:
                if(itemListener != null){
                    itemListener.onClick(this, 1);
                }
                break;
            default:
                break;
        }

        // persistent is false and has no setter in this class, so each click ends in dismiss(),
        // which runs after the listener.
        if(!persistent){
            dismiss();
        }
    }

    /**
     * Returns this so the call can be chained with show(); it must come before the first show,
     * because onCreate reads the array.
     */
    public SelectDialog setItems(String[] items, DialogInterface.OnClickListener listener){
        this.items = items;
        this.itemListener = listener;
        return this;
    }
}
