package cn.ralnodor.footballD.ui.page.listener;

/**
 * Reports a size change as four ints. ResizeLayout and ResizeScrollLayout pass the new width, new
 * height, old width and old height, in that order.
 */
public interface RectChangeListener {
    void onRectChanged(int width, int height, int oldWidth, int oldHeight);
}
