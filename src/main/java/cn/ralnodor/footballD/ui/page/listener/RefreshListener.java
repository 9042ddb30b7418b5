/*
 * Single-method callback with no arguments, named for a refresh event.
 */
package cn.ralnodor.footballD.ui.page.listener;

public interface RefreshListener {
    void onRefresh();
}
