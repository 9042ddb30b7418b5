/*
 * Binds the notification settings screen to its views. While the parent's onCreate runs, this
 * page's own view-change notifier is made current, so listeners registered during that call attach
 * to it. Every setContentView variant then fires that notifier, which calls onViewChanged.
 * onViewChanged looks up the seven switches and their labels, gives every switch one shared
 * listener that forwards to onSwitchChanged, and calls initNotifySettings last, after all fields
 * are set.
 */
package cn.ralnodor.footballD.ui.page;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.ui.widget.ScaleCheckButton;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds the switches and labels of NotifySettingPage; every switch reports to onSwitchChanged.
 */
public final class NoticeSettingPage_
    extends NotifySettingPage
    implements HasViews, OnViewChangedListener
{
    /**
     * One notifier per page instance; it collects the listeners registered during onCreate, this
     * page included, and is fired after each content change.
     */
    private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current before, so restoring old$ after
        // super.onCreate leaves any outer binding as it was.
        OnViewChangedNotifier old$ = OnViewChangedNotifier.replaceNotifier(viewBinder);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(old$);
        // This runs after the notifier is restored, which is fine because the overrides below fire
        // viewBinder directly rather than the current notifier.
        setContentView(R.layout.page_notice_setting);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The notify comes after the super call, so the lookups in onViewChanged search the layout
        // that was just set.
        super.setContentView(layoutResID);
        viewBinder.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewBinder.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewBinder.notifyViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK 5 the back key is sent to onBackPressed here, but only on the first press
        // (repeat count 0). The key is still passed on to super afterwards.
        if ((org.androidannotations.api.SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews container) {
        // findViewById returns null for an id the layout lacks, so any of these fields may stay
        // null.
        pushSwitch = (ScaleCheckButton) container.findViewById(R.id.notify_open_check);
        soundSwitch = (ScaleCheckButton) container.findViewById(R.id.notify_sound_check);
        shakeSwitch = (ScaleCheckButton) container.findViewById(R.id.notify_shake_check);
        commentSwitch = (ScaleCheckButton) container.findViewById(R.id.notify_comment_check);
        atMeSwitch = (ScaleCheckButton) container.findViewById(R.id.at_me_check);
        systemSwitch = (ScaleCheckButton) container.findViewById(R.id.system_check);
        gprsSwitch = (ScaleCheckButton) container.findViewById(R.id.notify_gprs_check);
        pushLabel = (TextView) container.findViewById(R.id.notify_open_text);
        soundLabel = (TextView) container.findViewById(R.id.notify_sound_text);
        shakeLabel = (TextView) container.findViewById(R.id.notify_shake_text);
        commentLabel = (TextView) container.findViewById(R.id.notify_comment_text);
        atMeLabel = (TextView) container.findViewById(R.id.at_me_text);
        systemLabel = (TextView) container.findViewById(R.id.system_text);
        gprsLabel = (TextView) container.findViewById(R.id.notify_gprs_text);
        extraLabel = (TextView) container.findViewById(R.id.notify_type_text);
        extraHint = (TextView) container.findViewById(R.id.notify_type_hint);
        // A single listener serves all seven switches; onSwitchChanged tells them apart by the
        // buttonView it receives.
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onSwitchChanged(buttonView, isChecked);
            }
        };
        for (ScaleCheckButton button : new ScaleCheckButton[] {pushSwitch, soundSwitch, shakeSwitch, commentSwitch,
                atMeSwitch, systemSwitch, gprsSwitch}) {
            // Switches missing from the layout are skipped, so a missing id does not throw here.
            if (button != null) {
                button.setOnCheckedChangeListener(listener);
            }
        }
        initNotifySettings();
    }

}
