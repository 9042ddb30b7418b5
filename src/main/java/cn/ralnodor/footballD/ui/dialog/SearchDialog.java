/*
 * Shows a search panel over the page that switches between three views: the saved search history,
 * an empty shade that dismisses the dialog when tapped, and a web view of results. refreshHistory
 * reads the saved SearchHistory rows through LitePal and shows either the history list or the
 * shade. search() logs an analytics event and saves the keyword once per type. It then puts the
 * encoded keyword and the type on the host activity's intent and loads the results page. Two text
 * watchers keep the clear button and the search/cancel label in step with the field.
 */
package cn.ralnodor.footballD.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.persis.model.SearchHistory;
import cn.ralnodor.footballD.remote.ArgProvider;
import cn.ralnodor.footballD.ui.adapter.SearchHistoryAdapter;
import cn.ralnodor.footballD.ui.webview.WebBrowser;
import cn.ralnodor.footballD.util.DeviceUtils;
import cn.ralnodor.footballD.util.Logger;

import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 主页面-搜索dialog
 */
public class SearchDialog extends BaseDialog implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener {

    public int getHistoryPosition() {
        return historyPosition;
    }

    public void setHistoryPosition(int historyPosition) {
        this.historyPosition = historyPosition;
    }

    /**
     * Starts at -1 and is changed only through setHistoryPosition.
     */
    private int historyPosition = -1;

    private ListView historyList;
    private Button searchButton, clearButton;
    private SearchHistoryAdapter historyAdapter;
    private View noDataView;
    private EditText keywordEdit;
    private Context context;
    private Activity activity;
    private WebBrowser resultView;
    private InputMethodManager inputManager;
    /**
     * contentTop and statusBarHeight use -1 to mean not yet measured; refreshHistory fills each
     * one once and keeps it for later calls.
     */
    private int contentTop = -1;
    private int statusBarHeight = -1;
    /**
     * The only search type this class uses; it is saved with each history row and also passed to
     * the results page through the activity intent.
     */
    private int searchType = 1;
    /**
     * The context must be an Activity, because it is cast to one here; onCreate also needs that
     * activity to implement ArgProvider.
     */
    public SearchDialog(Context context, boolean cancelable) {
        super(context, R.layout.page_global_search, cancelable);
        this.context = context;
        activity =  (Activity)context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        historyList = (ListView)findViewById(R.id.history_list);
        clearButton = (Button)findViewById(R.id.text_clear_btn);
        resultView = (WebBrowser)findViewById(R.id.search_result);
        // The host activity becomes the results view's args provider, and search() writes keyword
        // and type onto that activity's intent before it loads the page.
        resultView.setWebArgsProvider((ArgProvider) activity);
        keywordEdit = (EditText)findViewById(R.id.keyword_edit);
        searchButton = (Button)findViewById(R.id.search_btn);
        noDataView = findViewById(R.id.none_data_shade_v);
        inputManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // This dialog is one watcher, and its afterTextChanged shows or hides the clear button;
        // the anonymous watcher below only swaps the search button's label.
        keywordEdit.addTextChangedListener(this);
        searchButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        historyList.setOnItemClickListener(this);
        noDataView.setOnClickListener(this);
        keywordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // An empty field labels the button cancel, which matches onClick: there an empty
                // field dismisses the dialog instead of searching. Any text labels the button
                // search.
                if (TextUtils.isEmpty(s)){
                    searchButton.setText(getContext().getText(R.string.control_cancel));
                }else {
                    searchButton.setText(getContext().getText(R.string.control_search));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 刷新搜索历史内容
     */
    public void refreshHistory(){
        // Each measurement is taken on the first refresh only; later calls reuse the cached value.
        if (contentTop < 0){
            contentTop = DeviceUtils.getContentTop(activity);
        }

        if (statusBarHeight < 0){
            statusBarHeight = DeviceUtils.getStatusBarHeight(activity);
        }

        // A fresh adapter is built on each call, with rows in the order findAll returns them; a
        // null or empty result shows the shade instead.
        List<SearchHistory> histories = DataSupport.findAll(SearchHistory.class);
        if(histories != null && histories.size() > 0){
            showPanel(historyList.getId());
            historyAdapter = new SearchHistoryAdapter(histories, context);
            historyList.setAdapter(historyAdapter);
        }else{
            showPanel(noDataView.getId());
        }
    }

    /**
     * Shows only the view whose id equals displayId and sets the other two to GONE; an id matching
     * none of them hides all three. Each visibility is set only when it differs, and the results
     * view logs each change.
     */
    public void showPanel(int displayId){
        if (noDataView.getId() == displayId){
            if (noDataView.getVisibility() != View.VISIBLE){
                noDataView.setVisibility(View.VISIBLE);
            }
        }else{
            if (noDataView.getVisibility() != View.GONE){
                noDataView.setVisibility(View.GONE);
            }
        }

        if (historyList.getId() == displayId){
            if (historyList.getVisibility() != View.VISIBLE){
                historyList.setVisibility(View.VISIBLE);
            }
        }else{
            if (historyList.getVisibility() != View.GONE){
                historyList.setVisibility(View.GONE);
            }
        }

        if (resultView.getId() == displayId){
            if (resultView.getVisibility() != View.VISIBLE){
                resultView.setVisibility(View.VISIBLE);
                Logger.logDebug("you visit the searcher result");
            }
        }else{
            if (resultView.getVisibility() != View.GONE){
                resultView.setVisibility(View.GONE);
                Logger.logDebug("you gone the searcher result");
            }
        }
    }

    /**
     * Looks for rows whose type equals the searchType field and whose keyword matches. Only when
     * no row matches is a new one saved, with the given type and the current time, so searching
     * the same word twice stores it once.
     */
    public void saveHistory(int type, String keyword){
        List<SearchHistory> histories = DataSupport.where("type =? and keyword = ?", ""+ searchType, keyword)
                .find(SearchHistory.class);
        if (histories.size() <= 0){
            SearchHistory history = new SearchHistory();
            history.setType(type);
            history.setKeyword(keyword);
            history.setTimestamp(new Timestamp(System.currentTimeMillis()));
            history.save();
        }
    }

    public void search(String keyword){
        // An empty keyword only shows a toast. Because onClick trims the text before calling, a
        // field holding only spaces such as "   " arrives here as "" and gets the toast.
        if (TextUtils.isEmpty(keyword)){
            Toast.makeText(context, R.string.error_search_content_null, Toast.LENGTH_SHORT).show();
        }else{
            //监测页面--搜索
            MobclickAgent.onEvent(context,"search_key", keyword);
            // The results view is shown and the history saved before the field is cleared.
            // Clearing fires both text watchers, which hide the clear button and relabel the
            // search button as cancel.
            showPanel(resultView.getId());
            saveHistory(searchType, keyword);

            keywordEdit.setText("");

            try {
                // The keyword is URL-encoded as UTF-8 before it goes on the intent. If encoding
                // throws, only an error is logged and the keyword extra is left as it was, while
                // the type is still set and the page still loads.
                activity.getIntent().putExtra("keyword", URLEncoder.encode(keyword, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                Logger.logError("keyword("+ keyword +") encode error!");
            }
            activity.getIntent().putExtra("type", searchType);

            // Loads only after both extras are written, so the page is requested with the current
            // keyword and type; afterwards the soft input is set to hidden with resize adjustment.
            resultView.loadUri("search_list");
            activity.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.search_btn:
                // The keyboard is hidden on every tap. The button doubles as cancel: non-empty
                // text, checked before trimming, is searched in trimmed form, and empty text
                // dismisses the dialog.
                inputManager.hideSoftInputFromWindow(
                        keywordEdit.getWindowToken(), 0);
                if (!TextUtils.isEmpty(keywordEdit.getText())){
                    search(keywordEdit.getText().toString().trim());
                }else{
                    dismiss();
                }
                break;
            case R.id.text_clear_btn:
                keywordEdit.setText("");
                break;
            case R.id.none_data_shade_v:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Hides the clear button once the text is empty and shows it when text appears;
        // setVisibility is skipped when the button is already visible.
        if(s.length() == 0){
            clearButton.setVisibility(View.GONE);
        }else{
            if(clearButton.getVisibility() == View.GONE){
                clearButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // historyAdapter is the one built by the last refreshHistory, so position indexes that
        // list. The keyword is written into the field and read back trimmed, which runs the text
        // watchers before search() clears the field again.
        SearchHistory history = (SearchHistory)historyAdapter.getItem(position);
        keywordEdit.setText(history.getKeyword());
        search(keywordEdit.getText().toString().trim());

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
         // Only ACTION_OUTSIDE dismisses the dialog, and returning false leaves every touch
         // unconsumed by this method.
         if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
             dismiss();
         }
        return false;
    }
}
