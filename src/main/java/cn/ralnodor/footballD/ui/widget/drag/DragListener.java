/*
 * Callbacks from DragController when a drag ends: onDrop, then onDragEnd.
 */
package cn.ralnodor.footballD.ui.widget.drag;

public interface DragListener {
    void onDragEnd(DragSource source, Object dragInfo, DragController.DragAction action);

    void onDrop();
}
