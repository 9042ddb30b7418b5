/*
 * Builds a video control overlay entirely in code: a frame that fills its parent, a centred play
 * image, and a horizontal bar pinned to the bottom. The bar holds, left to right, a pause image,
 * the current time, a seek bar that takes the spare width, the total time, a software/hardware
 * radio pair, a source label, a float-window button and a cover image. The view keeps no
 * references to these children and contains no behaviour.
 */
package cn.ralnodor.footballD.ui.widget.floatvideo;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.ralnodor.footballD.R;

/**
 * Controls laid over a video: a centre play button and a bottom bar with play/pause, time,
 * seek bar, decode-mode choice, source name, float-window and full-screen buttons. The pages
 * find the parts by id and wire them.
 */
public class MediaControllerView extends FrameLayout {

    public MediaControllerView(Context context) {
        super(context);
        // The view sets its own match-parent params; a parent that adds it with other params
        // replaces them.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The centre image and the bar's pause image use the same selector drawable.
        ImageView centerPlay = image(context, R.id.center_play, R.drawable.ic_play_selector);
        addView(centerPlay, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.addView(image(context, R.id.pause, R.drawable.ic_play_selector));
        bar.addView(text(context, R.id.curr_play_time, "00:00"));
        SeekBar seeker = new SeekBar(context);
        seeker.setId(R.id.playback_seeker);
        // Width 0 with weight 1 gives the seek bar all the width left after the other bar children
        // are measured.
        bar.addView(seeker, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(text(context, R.id.video_total_time, "00:00"));
        RadioGroup decodeModes = new RadioGroup(context);
        // RadioGroup is vertical by default; horizontal keeps both options on the bar's single
        // row.
        decodeModes.setOrientation(LinearLayout.HORIZONTAL);
        // Neither option starts checked; the group lets at most one be checked at a time.
        decodeModes.addView(radio(context, R.id.software_radio, R.string.video_soft_decode));
        decodeModes.addView(radio(context, R.id.hardware_radio, R.string.video_hard_decode));
        bar.addView(decodeModes);
        // Starts with null text, so the label is empty until someone sets it.
        bar.addView(text(context, R.id.video_source_text, null));
        Button floatWindow = new Button(context);
        floatWindow.setId(R.id.ftwin);
        floatWindow.setText(R.string.video_float_window);
        bar.addView(floatWindow);
        bar.addView(image(context, R.id.cover_image, R.drawable.ic_cover_selector));
        // Gravity BOTTOM keeps the bar on the frame's lower edge, drawn over whatever is behind
        // the frame.
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /**
     * Gives an image its id and drawable; the view gets default layout params when it is added to
     * the bar.
     */
    private static ImageView image(Context context, int id, int drawable) {
        ImageView view = new ImageView(context);
        view.setId(id);
        view.setImageResource(drawable);
        return view;
    }

    /**
     * All labels made here use white text.
     */
    private static TextView text(Context context, int id, String text) {
        TextView view = new TextView(context);
        view.setId(id);
        view.setTextColor(Color.WHITE);
        view.setText(text);
        return view;
    }

    /**
     * Returns View, so callers that need RadioButton methods have to look the view up by id and
     * cast it.
     */
    private static View radio(Context context, int id, int text) {
        RadioButton view = new RadioButton(context);
        view.setId(id);
        view.setTextColor(Color.WHITE);
        view.setText(text);
        return view;
    }
}
