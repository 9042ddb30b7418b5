/*
 * A SplashActivity subclass that sets page_splash after the parent onCreate. onViewChanged then
 * stores the splash image and calls startSplash. Because startSplash is called from onViewChanged,
 * it runs on every setContentView call.
 */
package cn.ralnodor.footballD.ui.page;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.ralnodor.footballD.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SplashPage_ extends SplashActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    public SplashPage_()
    {
    }

    public void onCreate(Bundle savedInstanceState)
    {
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(injector);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousInjector);
        // Set after the parent onCreate has returned, so startSplash runs only after the parent's
        // setup.
        setContentView(R.layout.page_splash);
    }

    private void injectDependencies(Bundle bundle)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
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

    @Override
    public void onViewChanged(HasViews hasViews)
    {
        // Assigned before startSplash, so the field is already set (or null) when startSplash
        // runs.
        splashImage = (ImageView)hasViews.findViewById(R.id.splash_image);
        startSplash();
    }
}
