package cn.ralnodor.footballD.ui.page.listener;

/**
 * Reports a vertical scroll of ScrollableWebView: the new scroll offset, then the old one.
 */
public interface SizeChangeListener {
    void onScrollChanged(int scrollY, int oldScrollY);
}
