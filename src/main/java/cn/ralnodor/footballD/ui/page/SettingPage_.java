/*
 * A SettingPage subclass that sets the settings layout and wires each settings row to its action.
 * onCreate swaps in this activity's notifier, registers the activity as its listener, runs the
 * parent onCreate, restores the earlier notifier and then sets page_setting. Every setContentView
 * overload fires the notifier, which calls onViewChanged. There two widgets are kept in fields,
 * eleven views get click handlers that each call a single method, and initSettings runs last.
 */
package cn.ralnodor.footballD.ui.page;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralnodor.footballD.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingPage_ extends SettingPage
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this activity. Firing it from setContentView calls onViewChanged, so
     * replacing the content wires all rows again.
     */
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    public SettingPage_()
    {
    }

    public void onCreate(Bundle savedInstanceState)
    {
        // The previous notifier is saved so it can be put back after the parent onCreate.
        // Registration goes to injector because injector is current only in this window.
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(injector);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousInjector);
        // The layout is set after the parent onCreate has returned, so onViewChanged and
        // initSettings run after the parent's setup.
        setContentView(R.layout.page_setting);
    }

    private void injectDependencies(Bundle bundle)
    {
        // Only the listener is registered; this page needs no system service.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        // The notify comes after the parent call, so findViewById in onViewChanged sees the new
        // layout.
        injector.notifyViewChanged(this);
    }

    public void setContentView(View view, android.view.ViewGroup.LayoutParams params)
    {
        super.setContentView(view, params);
        injector.notifyViewChanged(this);
    }

    public void setContentView(View view)
    {
        super.setContentView(view);
        injector.notifyViewChanged(this);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Below API level 5 the back key is forwarded to onBackPressed() here
        if(((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK)) && (event.getRepeatCount() == 0))
            onBackPressed();
        // The parent still gets the key, and its result is returned.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews)
    {
        View v;
        // Only these two views are stored; the rest are looked up just to attach click handlers.
        accountLayout = (RelativeLayout)hasViews.findViewById(R.id.setting_logout_relative);
        cacheSizeText = (TextView)hasViews.findViewById(R.id.cache_text);
        // v is reused for each clickable row. A row absent from the layout is skipped with no
        // error.
        v = hasViews.findViewById(R.id.reset_pwd_relative);
        if(v != null)
            v.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view)
                {
                    openPwdReset();
                }

            });
        v = hasViews.findViewById(R.id.setting_feedback_relative);
        if(v != null)
            v.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view)
                {
                    openFeedback();
                }

            });
        v = hasViews.findViewById(R.id.setting_notification_relative);
        if(v != null)
            v.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view)
                {
                    openNoticeSetting();
                }

            });
        v = hasViews.findViewById(R.id.setting_recommend_relative);
        if(v != null)
            v.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view)
                {
                    showRecommendShare();
                }

            });
        v = hasViews.findViewById(R.id.setting_check_update_relative);
        if(v != null)
            v.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view)
                {
                    checkUpgrade();
                }

            });
        v = hasViews.findViewById(R.id.setting_about_us_relative);
        if(v != null)
            v.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view)
                {
                    openAbout();
                }

            });
        v = hasViews.findViewById(R.id.subscibe_channel_relative);
        if(v != null)
            v.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view)
                {
                    openFollowChannel();
                }

            });
        // A click on this button calls only confirmLogout.
        v = hasViews.findViewById(R.id.setting_logout_btn);
        if(v != null)
            v.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view)
                {
                    confirmLogout();
                }

            });
        v = hasViews.findViewById(R.id.setting_info_relative);
        if(v != null)
            v.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view)
                {
                    openMyEdit();
                }

            });
        v = hasViews.findViewById(R.id.follow_people_relative);
        if(v != null)
            v.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view)
                {
                    openFollowPeople();
                }

            });
        v = hasViews.findViewById(R.id.setting_clear_cache_relative);
        if(v != null)
            v.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view)
                {
                    clearCache();
                }

            });
        // Runs after every handler is attached. accountLayout and cacheSizeText are already
        // assigned by then, or null if the layout lacks them.
        initSettings();
    }
}
