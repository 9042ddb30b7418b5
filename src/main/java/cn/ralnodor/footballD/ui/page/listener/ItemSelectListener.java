package cn.ralnodor.footballD.ui.page.listener;

import cn.pedant.SafeWebViewBridge.JsCallback;

/**
 * Hands on a JS callback that a web page passed to HomeActivity.notifyItemSelected.
 */
public interface ItemSelectListener {
    void onItemSelected(JsCallback callback);
}
