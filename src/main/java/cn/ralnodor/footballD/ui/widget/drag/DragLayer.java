/*
 * A PositionLayout that passes all of its touch handling to a DragController. With no controller
 * set, it neither intercepts nor consumes touches, so its children get them as usual.
 */
package cn.ralnodor.footballD.ui.widget.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Layer whose children can be dragged; hands its touches to the DragController while a drag runs.
 */
public class DragLayer extends PositionLayout implements DragSource {
    private DragController dragController;

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragController(DragController controller) {
        dragController = controller;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragController != null && dragController.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returns false when no drag runs, so the event goes back up to the parent.
        return dragController != null && dragController.onTouchEvent(ev);
    }
}
