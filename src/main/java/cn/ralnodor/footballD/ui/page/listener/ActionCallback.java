package cn.ralnodor.footballD.ui.page.listener;

/**
 * Events of the index page for its news tab: new unread counts arrived, or a topic was shared
 * from that tab.
 */
public interface ActionCallback {
    void onNewCount();
    void onTopicShared();
}
