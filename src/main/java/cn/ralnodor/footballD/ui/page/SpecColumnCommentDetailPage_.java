/*
 * A SpecCommentPage subclass that binds its widgets when a layout is set. onCreate installs this
 * activity's notifier, registers the activity as its listener, runs the parent onCreate and
 * restores the earlier notifier. It sets no layout itself, so onViewChanged runs only when a
 * setContentView overload is called. onViewChanged stores six widgets, sends comment text clicks
 * to writeComment, and sends clicks on the refresh_btn view to retryLoad.
 */
package cn.ralnodor.footballD.ui.page;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.ui.webview.WebBrowser;
import cn.ralnodor.footballD.ui.widget.CenterRadioButton;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SpecColumnCommentDetailPage_ extends SpecCommentPage
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    public SpecColumnCommentDetailPage_()
    {
    }

    public void onCreate(Bundle savedInstanceState)
    {
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(injector);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        // No layout is set here. The widget fields stay unset until some setContentView call, for
        // example one in the parent's onCreate, fires the notifier.
        OnViewChangedNotifier.replaceNotifier(previousInjector);
    }

    private void injectDependencies(Bundle bundle)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        // The notify comes after the parent call, so onViewChanged can look up the new layout's
        // ids.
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
        bottomLayout = (LinearLayout)hasViews.findViewById(R.id.bottom_layout);
        errorText = (TextView)hasViews.findViewById(R.id.error_btn);
        commentText = (TextView)hasViews.findViewById(R.id.comment_text);
        errorLayout = (RelativeLayout)hasViews.findViewById(R.id.error_layout);
        browser = (WebBrowser)hasViews.findViewById(R.id.browser);
        // refresh_button is only stored. The click handler goes on the separate refresh_btn view
        // below.
        refreshButton = (CenterRadioButton)hasViews.findViewById(R.id.refresh_button);
        // commentText is the only stored field that gets a listener.
        if(commentText != null)
            commentText.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    writeComment();
                }

            });
        // This view is not stored in a field. If the layout lacks it, no handler is attached.
        v = hasViews.findViewById(R.id.refresh_btn);
        if(v != null)
            v.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view)
                {
                    retryLoad();
                }

            });
    }
}
