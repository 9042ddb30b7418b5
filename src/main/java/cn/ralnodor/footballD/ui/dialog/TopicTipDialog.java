/*
 * Tip dialog that is hidden when its "know" button is tapped.
 */
package cn.ralnodor.footballD.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.ralnodor.footballD.R;

public class TopicTipDialog extends BaseDialog implements View.OnClickListener {

    private TextView knowButton;

    public TopicTipDialog(Context context) {
        super(context, R.layout.dialog_topic_tip, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        knowButton = (TextView)findViewById(R.id.topic_tip_know);
        knowButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topic_tip_know:
                // hide() keeps the dialog instance, so it can be shown again without being
                // rebuilt.
                hide();
                break;
            default:
                break;
        }
    }
}
