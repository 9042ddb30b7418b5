/*
 * A SpecialSharePage subclass that binds the browser field and the comment image when a layout is
 * set. onCreate installs this activity's notifier, registers the activity as its listener, runs
 * the parent onCreate and restores the earlier notifier; it sets no layout itself. When any
 * setContentView overload runs, onViewChanged stores the WebBrowser and sends clicks on
 * spec_comment_image to openCommentDetail.
 */
package cn.ralnodor.footballD.ui.page;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.ui.webview.WebBrowser;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SpecColumnDetailPage_ extends SpecialSharePage
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    public SpecColumnDetailPage_()
    {
    }

    public void onCreate(Bundle savedInstanceState)
    {
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(injector);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        // No layout is set here, so browser stays unset until a setContentView call fires the
        // notifier.
        OnViewChangedNotifier.replaceNotifier(previousInjector);
    }

    private void injectDependencies(Bundle bundle)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        // The notify comes after the parent call, so the new views can be found.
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
        browser = (WebBrowser)hasViews.findViewById(R.id.browser);
        // The comment image is not stored in a field; it only gets the click handler.
        v = hasViews.findViewById(R.id.spec_comment_image);
        if(v != null)
            v.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view)
                {
                    openCommentDetail();
                }

            });
    }
}
