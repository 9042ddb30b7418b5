package cn.ralnodor.footballD.ui.page.listener;

/**
 * Two-outcome callback, with onConfirm for acceptance and onCancel for dismissal.
 */
public interface ActionCallback {
    void onConfirm();
    void onCancel();
}
