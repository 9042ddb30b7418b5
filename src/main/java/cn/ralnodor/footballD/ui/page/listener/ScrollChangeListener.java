package cn.ralnodor.footballD.ui.page.listener;

/**
 * Reports a vertical scroll of ScrollableWebView: the new scroll offset, then the old one.
 */
public interface ScrollChangeListener {
    void onScrollChanged(int scrollY, int oldScrollY);
}
