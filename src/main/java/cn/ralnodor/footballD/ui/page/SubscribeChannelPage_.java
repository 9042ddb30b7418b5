/*
 * A ChannelsPage subclass that adds a confirm menu item. It keeps a notifier like the other pages
 * but registers no listener, so its setContentView notifications reach no handler.
 * onCreateOptionsMenu inflates page_confirm and then lets the parent add to the menu.
 * onOptionsItemSelected gives the parent the first chance at an item, and calls confirmChannels
 * for menu_confirm only when the parent did not handle it.
 */
package cn.ralnodor.footballD.ui.page;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cn.ralnodor.footballD.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SubscribeChannelPage_ extends ChannelsPage
    implements HasViews
{

    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    public SubscribeChannelPage_()
    {
    }

    public void onCreate(Bundle savedInstanceState)
    {
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(injector);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousInjector);
    }

    /**
     * Empty, because this class does not implement OnViewChangedListener and so has nothing to
     * register.
     */
    private void injectDependencies(Bundle bundle)
    {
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

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Below API level 5 the back key is forwarded to onBackPressed() here
        if(((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK)) && (event.getRepeatCount() == 0))
            onBackPressed();
        return super.onKeyDown(keyCode, event);
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.page_confirm, menu);
        // page_confirm is inflated first, so its items come before any the parent adds.
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        // handled starts as true. It stays true when the parent consumes the item or when
        // menu_confirm calls confirmChannels; any other item the parent leaves returns false.
        boolean handled = true;
        if(!super.onOptionsItemSelected(item))
        {
            if(item.getItemId() == R.id.menu_confirm)
                confirmChannels();
            else
                handled = false;
        }
        return handled;
    }
}
