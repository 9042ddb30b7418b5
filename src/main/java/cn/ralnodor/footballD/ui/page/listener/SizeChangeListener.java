package cn.ralnodor.footballD.ui.page.listener;

/**
 * Reports a new size as width then height; units are caller-defined.
 */
public interface SizeChangeListener {
    void onSizeChanged(int w, int h);
}
