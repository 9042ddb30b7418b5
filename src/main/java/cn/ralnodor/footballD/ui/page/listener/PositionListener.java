/*
 * Single-method callback that takes the new int position after a change.
 */
package cn.ralnodor.footballD.ui.page.listener;

public interface PositionListener {
    void onPositionChanged(int position);
}
