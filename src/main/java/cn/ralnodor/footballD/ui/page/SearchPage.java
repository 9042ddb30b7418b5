/*
 * Search screen that switches between a list of saved searches and a web view showing results. A
 * search, typed or picked from history, first stores the keyword unless the same type and keyword
 * are already stored. It then writes the URL-encoded keyword and the type into this page's own
 * Intent extras, hides the history list and loads search_list in the web view. searchType stays 1
 * throughout, since nothing here changes it.
 */
package cn.ralnodor.footballD.ui.page;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.persis.model.SearchHistory;
import cn.ralnodor.footballD.ui.adapter.SearchHistoryAdapter;
import cn.ralnodor.footballD.ui.page.base.BaseActivity;
import cn.ralnodor.footballD.ui.webview.WebBrowser;
import cn.ralnodor.footballD.util.Logger;

import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.List;

import org.litepal.crud.DataSupport;

public class SearchPage extends BaseActivity {
    private int searchType = 1;

    EditText searchInput;

    Button actionButton;

    ListView historyList;

    WebBrowser resultWebView;

    private SearchHistoryAdapter historyAdapter;

    InputMethodManager inputMethodManager;

    Button clearButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 设置返回栏为false
        setHomeAsUp(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    void showHistory() {
        // Loads every saved entry of any type and logs each keyword. The web view is hidden even
        // when the query returns null, but the history list is not made visible here.
        final List<SearchHistory> histories = DataSupport.findAll(SearchHistory.class);
        if (histories != null) {
            historyAdapter = new SearchHistoryAdapter(histories, this);
            historyList.setAdapter(historyAdapter);

            for (SearchHistory s : histories) {
                Logger.logDebug(s.getKeyword());
            }
        }

        resultWebView.setVisibility(View.GONE);
    }


    /**
     * Empty input hides the clear button and turns the action button into cancel. Any text, even
     * only spaces, shows clear and turns it into search.
     */
    void updateActionButton(Editable s) {
        if (TextUtils.isEmpty(s)) {
            clearButton.setVisibility(View.GONE);
            actionButton.setText(getResString(R.string.control_cancel));
        } else {
            clearButton.setVisibility(View.VISIBLE);
            actionButton.setText(getResString(R.string.control_search));
        }
    }

    void onActionClick() {
        // The keyboard is hidden on both paths. Text of only spaces is not empty at this check, so
        // it reaches search, which then shows the empty-content toast after trimming.
        inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

        if (!TextUtils.isEmpty(searchInput.getText())) {
            search(searchInput.getText().toString().trim());
            MobclickAgent.onEvent(this, "search_key", searchInput.getText().toString().trim());
        } else {
            finish();
        }
    }

    void clearInput() {
        searchInput.setText("");
    }

    void searchFromHistory(int position) {
        // position indexes the adapter built in showHistory, so that method must have run first.
        SearchHistory history = (SearchHistory) historyAdapter.getItem(position);
        searchInput.setText(history.getKeyword());

        search(searchInput.getText().toString().trim());
    }

    /**
     * 保存历史记录
     *
     * @param type    搜索类型
     * @param keywods 关键字
     */
    public void saveHistory(int type, String keywods) {
        // Looks up rows matching searchType and the keyword. A new timestamped row is saved only
        // when none match, so repeated searches add nothing.
        List<SearchHistory> listRecords = DataSupport.where("type =? and keyword = ?",
                "" + searchType, keywods).find(SearchHistory.class);
        if (listRecords.size() <= 0) {   // 当list为空的时候保存新记录，否则不做保存操作
            SearchHistory history = new SearchHistory();
            history.setType(type);
            history.setKeyword(keywods);
            history.setTimestamp(new Timestamp(System.currentTimeMillis()));
            history.save();
        }

    }

    public void search(String keywords) {
        // Empty keywords only show a toast: nothing is saved or loaded.
        if (TextUtils.isEmpty(keywords)) {
            showToast(getResources().getString(R.string.error_search_content_null));
        } else {
            saveHistory(searchType, keywords);

            resultWebView.setVisibility(View.VISIBLE);
            historyList.setVisibility(View.GONE);
            try {
                // Both extras are written to this page's Intent before loadUri runs. If UTF-8
                // encoding fails, the keyword extra keeps any earlier value and loading still goes
                // ahead.
                getIntent().putExtra("keyword", URLEncoder.encode(keywords, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                Logger.logError("keyword(" + keywords + ") encode error!");
            }

            getIntent().putExtra("type", searchType);

            resultWebView.loadUri("search_list");
        }
    }
}
