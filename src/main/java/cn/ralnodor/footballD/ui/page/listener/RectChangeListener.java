package cn.ralnodor.footballD.ui.page.listener;

/**
 * Reports four visible edges, always in left, top, right, bottom argument order.
 */
public interface RectChangeListener {
    void onRectChanged(int leftVisibility, int topVisible, int rightVisible, int bottomVisible);
}
