package cn.ralnodor.footballD.ui.page.listener;

import cn.pedant.SafeWebViewBridge.JsCallback;

/**
 * Reports a selection, passing the chosen entry as an EventData object.
 */
public interface ItemSelectListener {
    void onItemSelected(JsCallback item);
}
