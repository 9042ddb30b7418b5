/*
 * A SearchPage subclass that binds its widgets and listeners once a layout is set. onCreate swaps
 * in this activity's notifier, registers the activity as its listener, gets the input method
 * service, runs the parent onCreate, restores the earlier notifier and then sets the search
 * layout. Each setContentView overload calls the parent and then fires the notifier, which calls
 * onViewChanged. onViewChanged stores five widgets, attaches click, item-click and text-change
 * listeners, and calls showHistory last. The widget fields stay unset until a setContentView call
 * has gone through.
 */
package cn.ralnodor.footballD.ui.page;

import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.ui.webview.WebBrowser;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SearchPage_ extends SearchPage
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds this activity as its listener, so every setContentView overload ends in onViewChanged.
     * If the content is replaced, onViewChanged runs again and attaches its listeners again.
     */
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    public SearchPage_()
    {
    }

    public void onCreate(Bundle savedInstanceState)
    {
        // replaceNotifier returns the notifier that was current, which is put back after the
        // parent onCreate. registerOnViewChangedListener reaches injector only because injector is
        // current between these two calls.
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(injector);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousInjector);
        // The layout is set after the parent onCreate has returned, so onViewChanged and
        // showHistory run only after the parent's setup.
        setContentView(R.layout.page_global_search);
    }

    private void injectDependencies(Bundle savedInstanceState)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // "input_method" is the string behind Context.INPUT_METHOD_SERVICE. The field is set
        // before super.onCreate, so it is already there while the parent's onCreate runs.
        inputMethodManager = (InputMethodManager)getSystemService("input_method");
    }

    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        // The notify comes after the parent call, so the new layout's views can be found by id in
        // onViewChanged.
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
        // The event still goes to the parent, and the parent's result is what this method returns.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews)
    {
        // A lookup gives null when the layout has no such id. The listener blocks below skip any
        // widget that is null.
        resultWebView = (WebBrowser)hasViews.findViewById(R.id.search_result);
        searchInput = (EditText)hasViews.findViewById(R.id.keyword_edit);
        actionButton = (Button)hasViews.findViewById(R.id.search_btn);
        clearButton = (Button)hasViews.findViewById(R.id.text_clear_btn);
        historyList = (ListView)hasViews.findViewById(R.id.history_list);
        if(clearButton != null)
            clearButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view)
                {
                    clearInput();
                }

            });
        if(actionButton != null)
            actionButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view)
                {
                    onActionClick();
                }

            });
        if(historyList != null)
            historyList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView adapterview, View view, int i, long l)
                {
                    // Only the row position is passed on; the row view and the row id are ignored.
                    searchFromHistory(i);
                }

            });
        TextView textView;
        // keyword_edit is looked up a second time as a TextView, so the watcher sits on the same
        // view as searchInput.
        textView = (TextView)hasViews.findViewById(R.id.keyword_edit);
        if(textView != null)
            textView.addTextChangedListener(new android.text.TextWatcher() {

                public void afterTextChanged(Editable editable)
                {
                    // Runs after each edit with the whole current text.
                    updateActionButton(editable);
                }

                public void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
                {
                }

                public void onTextChanged(CharSequence charsequence, int i, int j, int k)
                {
                }

            });
        // Runs after every listener is attached, so the history list is already wired when it is
        // shown.
        showHistory();
    }
}
