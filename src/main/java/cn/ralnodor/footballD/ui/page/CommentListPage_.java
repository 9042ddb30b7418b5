/*
 * Extends ColumnCommentPage. onCreate makes this activity's notifier current only while the
 * superclass is created, then restores the previous one. Each setContentView call, whichever class
 * makes it, fires that notifier after the view is attached, although registerListener adds no
 * listener. The page_article menu is inflated before the superclass builds its own options menu.
 */
package cn.ralnodor.footballD.ui.page;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import cn.ralnodor.footballD.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Adds notifier plumbing, back-key handling and a menu to ColumnCommentPage. It sets no layout and binds
 * no fields.
 */
public final class CommentListPage_
    extends ColumnCommentPage
    implements HasViews
{
    /**
     * Kept per activity so that every setContentView overload can fire it after the view changes.
     */
    private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier old$ = OnViewChangedNotifier.replaceNotifier(viewBinder);
        registerListener(savedInstanceState);
        // The superclass is created while this activity's notifier is current, so anything
        // registered during that call attaches to it.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(old$);
    }

    private void registerListener(Bundle savedInstanceState) {
    }

    @Override
    public void setContentView(int layoutResID) {
        // Notification follows the superclass call, so listeners see the newly attached layout.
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
        // Below SDK level 5 a first, non-repeated back press is passed to onBackPressed, and the
        // event still reaches super.onKeyDown.
        if ((org.androidannotations.api.SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the menu is inflated here. This class has no item handler, so item selection stays
        // with ColumnCommentPage.
        getMenuInflater().inflate(R.menu.page_article, menu);
        // The superclass result decides whether the menu is shown.
        return super.onCreateOptionsMenu(menu);
    }

}
