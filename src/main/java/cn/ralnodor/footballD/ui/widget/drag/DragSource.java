package cn.ralnodor.footballD.ui.widget.drag;

/**
 * A view a drag starts from; handed back to the listener when the drag ends.
 */
public interface DragSource {
}
