/*
 * Runs one drag at a time for a child of a DragLayer, which forwards every touch here.
 * onInterceptTouchEvent records each down point, startDrag turns that point into an offset from
 * the child's position, and onTouchEvent moves the child on each move and ends the drag on up or
 * cancel. A non-null dragView is the only sign that a drag is running, and it alone makes the
 * layer intercept and consume events.
 */
package cn.ralnodor.footballD.ui.widget.drag;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Moves a child of the DragLayer with the finger from startDrag until the finger is lifted.
 */
public class DragController {
    public enum DragAction {
        MOVE, COPY
    }

    private DragListener listener;
    private DragLayer dragLayer;
    private View dragView;
    private DragSource dragSource;
    private Object dragInfo;
    private DragAction dragAction;
    /**
     * Last ACTION_DOWN point in the layer's coordinates; startDrag reads it, so a stale value
     * gives a wrong offset.
     */
    private float downX, downY;
    /**
     * Finger position minus the child's x/y when the drag starts, so the child keeps its spot
     * under the finger; down at (150, 220) on a child at (100, 200) gives (50, 20).
     */
    private int offsetX, offsetY;

    public DragController(Context context) {
    }

    public void setDragListener(DragListener listener) {
        this.listener = listener;
    }

    public void setDragLayer(DragLayer layer) {
        dragLayer = layer;
    }

    /**
     * Called on the child's ACTION_DOWN, after the layer has seen the same event.
     */
    public void startDrag(View v, DragSource source, Object info, DragAction action) {
        // Throws ClassCastException unless the view's params are PositionLayout.LayoutParams.
        PositionLayout.LayoutParams lp = (PositionLayout.LayoutParams) v.getLayoutParams();
        dragView = v;
        dragSource = source;
        dragInfo = info;
        dragAction = action;
        offsetX = (int) downX - lp.x;
        offsetY = (int) downY - lp.y;
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        }
        // The down that starts a drag is not intercepted, because startDrag runs after this call;
        // later events are intercepted once dragView is set.
        return dragView != null;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        if (dragView == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                PositionLayout.LayoutParams lp = (PositionLayout.LayoutParams) dragView.getLayoutParams();
                // With offset (50, 20), a move to (300, 400) places the child at (250, 380).
                lp.x = (int) ev.getX() - offsetX;
                lp.y = (int) ev.getY() - offsetY;
                // Setting the params again requests a layout, so the parent places the child at
                // the new x/y.
                dragView.setLayoutParams(lp);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cleared before the callbacks, so the layer has already stopped intercepting when
                // the listener runs.
                dragView = null;
                if (listener != null) {
                    listener.onDrop();
                    listener.onDragEnd(dragSource, dragInfo, dragAction);
                }
                break;
        }
        // Every event during a drag is consumed, so the children never see it.
        return true;
    }
}
