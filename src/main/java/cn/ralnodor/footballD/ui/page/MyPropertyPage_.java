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

/**
 * PropertyPage with the confirm menu item.
 */
public final class MyPropertyPage_ extends PropertyPage
    implements HasViews
{

    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    public void onCreate(Bundle savedInstanceState)
    {
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(injector);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousInjector);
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
        if(((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK)) && (event.getRepeatCount() == 0))
            onBackPressed();
        return super.onKeyDown(keyCode, event);
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.page_confirm, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;
        if(!super.onOptionsItemSelected(item))
        {
            if(item.getItemId() == R.id.menu_confirm)
                confirmProperty();
            else
                handled = false;
        }
        return handled;
    }
}
