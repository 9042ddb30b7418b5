/*
 * Draws a text-selection overlay, with start and end handles and a copy button, on top of a
 * ScrollableWebView, and reports touches back to page script through JsCallbacks. A long press
 * sends the press point to the page, which answers through showSelection with the selected text
 * and a JSON rect. That rect is scaled to pixels, the overlay is shown and the handles are placed.
 * A handle drag through DragController ends in onDrop, which turns the handle position back into
 * page units for the start- or end-drag callback. Show, hide and reposition run as Runnables
 * posted through TaskRunner, and the overlay counts as showing exactly when its layer has a
 * parent.
 */
package cn.ralnodor.footballD.ui.webview.selection;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import cn.pedant.SafeWebViewBridge.JsCallback;
import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.ui.webview.ScrollableWebView;
import cn.ralnodor.footballD.ui.widget.drag.DragController;
import cn.ralnodor.footballD.ui.widget.drag.DragLayer;
import cn.ralnodor.footballD.ui.widget.drag.DragListener;
import cn.ralnodor.footballD.ui.widget.drag.DragSource;
import cn.ralnodor.footballD.ui.widget.drag.PositionLayout;
import cn.ralnodor.footballD.util.Logger;
import cn.ralnodor.footballD.util.TaskRunner;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class SelectionHandles implements View.OnLongClickListener, View.OnTouchListener, DragListener {
    private static enum HandleType {
        START, END, UNKNOWN
    }

    public static interface SelectionCallback {
        void onCopy(String text);

        void onShow();

        void onHide();
    }

    private ScrollableWebView webView;
    private JsCallback longPressCallback = null;
    private JsCallback startDragCallback = null;
    private JsCallback endDragCallback = null;
    private JsCallback defaultCallback = null;
    private JsCallback dismissCallback = null;
    private Context context;
    /**
     * Starts as the display density, so pxToDp(density) is 1 until setDensity changes it; that
     * quotient is the page scale used in every conversion.
     */
    private float density = 1f;
    private DragLayer dragLayer;
    private DragController dragController;

    private Button pasteButton;
    private ImageView startHandle;
    private ImageView endHandle;

    private SelectionCallback listener;

    /**
     * The object registers itself as the web view's long-click and touch listener. initViews must
     * run before pasteButton is used.
     */
    public SelectionHandles(ScrollableWebView webView, JsCallback longPress, JsCallback startDrag, JsCallback endDrag,
                            JsCallback touchDown, JsCallback touchCancel) {
        context = webView.getContext();
        this.webView = webView;
        longPressCallback = longPress;
        startDragCallback = startDrag;
        endDragCallback = endDrag;
        defaultCallback = touchDown;
        dismissCallback = touchCancel;

        moved = false;
        density = context.getResources().getDisplayMetrics().density;
        this.webView.setOnLongClickListener(this);
        this.webView.setOnTouchListener(this);

        initViews(context);

        // The overlay is hidden first, then the text last stored by showSelection is copied.
        pasteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
                copyToClipboard(selectedText);
            }
        });
    }

    /**
     * A JsCallbackException from apply is ignored, so a failing script call does not interrupt the
     * caller.
     */
    private void invokeCallback(JsCallback callback, Object... params) {
        try {
            callback.apply(params);
        } catch (JsCallback.JsCallbackException e) {
        }
    }

    private void copyToClipboard(String text) {
        // Honeycomb and later use the content ClipboardManager with ClipData; older versions use
        // the text ClipboardManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData data = ClipData.newPlainText("label", text);
            clipboard.setPrimaryClip(data);
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        }

        Toast.makeText(context, context.getText(R.string.control_clipboard_success), Toast.LENGTH_SHORT).show();
    }

    /**
     * The new value applies to the next showSelection, touch or drop conversion.
     */
    public void setDensity(float oldScale, float density) {
        this.density = density;
    }

    public void show() {
        TaskRunner.post(showRunnable);
    }

    public void hide() {
        TaskRunner.post(hideRunnable);
    }

    public void setContentWidth(float contentWidth) {
        // Stored in pixels; showRunnable uses it to widen the layer when the page is wider than
        // the view.
        this.contentWidth = (int) dpToPx(contentWidth, context);
    }

    /**
     * cut only decides whether the listener receives onCopy; the overlay is shown and updated
     * either way.
     */
    public void showSelection(String selection, String rectString, boolean cut) {
        Context context = this.context;
        selectedText = selection;
        try {
            JSONObject rect = new JSONObject(rectString);

            // Example: at 320 dpi with density 3.0, the factor is 1.5, so a left of 50 becomes 100
            // px from dpToPx, times 1.5, which is 150.
            float density = pxToDp(this.density, context);
            // selectionRect points at the reused contentRect. A non-null selectionRect is what
            // lets showRunnable attach the layer.
            selectionRect = contentRect;
            contentRect.left = (int) (dpToPx(rect.getInt("left"), context) * density);
            contentRect.top = (int) (dpToPx(rect.getInt("top"), context) * density);
            contentRect.right = (int) (dpToPx(rect.getInt("right"), context) * density);
            contentRect.bottom = (int) (dpToPx(rect.getInt("bottom"), context) * density);

            // The show is queued only while the layer is detached, but an update is always
            // scheduled, so a new selection moves handles that are already visible.
            if (!isShowing())
                show();
            scheduleUpdate();

            if (listener != null && cut)
                listener.onCopy(selection);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // ////////////////////////////////////////////////////////////////////////
    // touch handling
    private float totalDy = 0, lastY = 0;
    private float totalDx = 0, lastX = 0;
    /**
     * Set by onLongClick and cleared on each ACTION_DOWN. It keeps the release after a long press
     * from hiding the overlay.
     */
    private boolean longPressed;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Context context = this.context;
        // touch position in page coordinates (dp divided by the page scale)
        float x = pxToDp(event.getX(), context) / pxToDp(density, context);
        float y = pxToDp(event.getY(), context) / pxToDp(density, context);
        // Example: at 320 dpi with density 3.0, a touch at 400 px is 200 dp divided by 1.5, about
        // 133 page units.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                longPressed = false;
                break;

            case MotionEvent.ACTION_MOVE:
                totalDx += x - lastX;
                totalDy += y - lastY;
                lastX = x;
                lastY = y;
                // Movement is summed over ACTION_MOVE events and sets moved once either total
                // exceeds 10 page units. The totals are not cleared on ACTION_DOWN.
                if (Math.abs(totalDx) > 10 || Math.abs(totalDy) > 10) {
                    moved = true;
                }
                break;

            case MotionEvent.ACTION_UP:
                // A plain tap, neither dragged nor preceded by a long press, dismisses a visible
                // overlay.
                if (isShowing() && !moved && longPressed == false) {
                    hide();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        break;
                    }
                }
                totalDx = 0;
                totalDy = 0;
                moved = false;
                // Returning true consumes this release so the WebView's own touch handling does
                // not see it. The other paths return false and let the event through.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && longPressed)
                    return true;
                break;
        }
        return false;
    }

    @Override
    public boolean onLongClick(final View view) {
        if (!isShowing()) {
            invokeCallback(longPressCallback, lastX, lastY);
            longPressed = true;
        }
        return true;
    }

    // ////////////////////////////////////////////////////////////////////////
    // drag handling

    @Override
    public void onDragEnd(DragSource source, Object dragInfo, DragController.DragAction dragAction) {

    }

    @Override
    public void onDrop() {
        TaskRunner.post(new Runnable() {
            @Override
            public void run() {
                // Handle positions are in layer pixels, so the web view's scroll is subtracted to
                // get view coordinates.
                PositionLayout.LayoutParams startParams = (PositionLayout.LayoutParams) startHandle.getLayoutParams();
                PositionLayout.LayoutParams endParams = (PositionLayout.LayoutParams) endHandle.getLayoutParams();
                Context context = SelectionHandles.this.context;
                float density = pxToDp(SelectionHandles.this.density, context);
                // Adding 0.75 of the start handle's width and 0.25 of the end handle's width
                // reverses the offsets used in updateRunnable, giving back the selection's edges.
                // The y values sit 2 px above the handle tops and are then converted to page units
                // as in onTouch.
                float x1 = startParams.x - webView.getScrollX() + startHandle.getWidth() * 0.75f;
                float y1 = startParams.y - webView.getScrollY() - 2;
                float x2 = endParams.x - webView.getScrollX() + endHandle.getWidth() * 0.25f;
                float y2 = endParams.y - webView.getScrollY() - 2;

                x1 = pxToDp(x1, context) / density;
                y1 = pxToDp(y1, context) / density;
                x2 = pxToDp(x2, context) / density;
                y2 = pxToDp(y2, context) / density;
                // Only the handle pressed last is reported, and only with positive coordinates.
                // Otherwise defaultCallback is called without arguments.
                if (activeHandle == HandleType.START && x1 > 0 && y1 > 0 && startDragCallback != null) {
                    invokeCallback(startDragCallback, x1, y1);
                } else if (activeHandle == HandleType.END && x2 > 0 && y2 > 0 && endDragCallback != null) {
                    invokeCallback(endDragCallback, x2, y2);
                } else if (defaultCallback != null) {
                    invokeCallback(defaultCallback);
                }
            }
        });
    }

    // ////////////////////////////////////////////////////////////////////////
    // view handling
    private String selectedText;
    private int contentWidth = 0;
    /**
     * Set on a handle's ACTION_DOWN and reset to UNKNOWN on hide.
     */
    private HandleType activeHandle = HandleType.UNKNOWN;
    private boolean moved = false;

    private void initViews(Context context) {
        // The web view is passed as parent only to supply layout params; attachment waits for
        // showRunnable.
        dragLayer = (DragLayer) LayoutInflater.from(context).inflate(R.layout.selection_drag_layer, webView, false);
        dragController = new DragController(context);
        dragController.setDragListener(this);
        dragController.setDragLayer(dragLayer);
        dragLayer.setDragController(dragController);

        pasteButton = (Button) dragLayer.findViewById(R.id.pasteBtn);
        startHandle = (ImageView) dragLayer.findViewById(R.id.startHandle);
        // The tags let the one shared touch listener tell which handle was pressed.
        startHandle.setTag(HandleType.START);
        endHandle = (ImageView) dragLayer.findViewById(R.id.endHandle);
        endHandle.setTag(HandleType.END);

        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Logger.logVerbose("hand on touch:" + motionEvent.getAction());
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    Logger.logVerbose("hand start to drag");
                    // startDrag always returns true, so the handle consumes the down event and
                    // receives the rest of the gesture.
                    boolean dragStarted = startDrag(view);
                    activeHandle = (HandleType) view.getTag();
                    return dragStarted;
                }

                return false;
            }
        };
        startHandle.setOnTouchListener(touchListener);
        endHandle.setOnTouchListener(touchListener);
    }

    private void scheduleUpdate() {
        TaskRunner.post(updateRunnable);
    }

    private int clampX(int x) {
        // Keeps x at least one copy-button width from both view edges. Example: with a 1080 px
        // view and a 200 px button, 50 becomes 200 and 1000 becomes 880.
        int handleWidth = pasteButton.getWidth();
        int webViewWidth = webView.getWidth();
        if (x < handleWidth)
            x = handleWidth;
        else if (x > webViewWidth - handleWidth)
            x = webViewWidth - handleWidth;
        return x;
    }

    public boolean isShowing() {
        return dragLayer.getParent() != null;
    }

    private boolean startDrag(View view) {
        dragController.startDrag(view, dragLayer, view, DragController.DragAction.MOVE);
        return true;
    }

    // ////////////////////////////////////////////////////////////////////////
    // utilities
    private float dpToPx(float dpValue, Context context) {
        // Multiplies by densityDpi/160, so 10 dp at 480 dpi gives 30 px; pxToDp divides by the
        // same factor.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        display.getMetrics(displaymetrics);
        float deviceDpi = displaymetrics.densityDpi;
        return (deviceDpi / DisplayMetrics.DENSITY_DEFAULT) * dpValue;
    }

    private float pxToDp(float pxValue, Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        display.getMetrics(displaymetrics);
        float deviceDpi = displaymetrics.densityDpi;
        return pxValue / (deviceDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    // ////////////////////////////////////////////////////////////////////////
    // runnables & rects
    private Rect selectionRect = null;
    private final Rect contentRect = new Rect();

    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            // Repeated show calls attach the layer only once, and never without a stored
            // selection.
            if (selectionRect == null || isShowing())
                return;
            webView.addView(dragLayer);
            // The layer spans the whole page rather than the viewport: its height is
            // getContentHeight converted to pixels, and its width is the larger of the view width
            // and contentWidth. This lets handles placed in page pixels scroll with the content.
            int height = (int) Math.ceil(dpToPx(webView.getContentHeight(), context));
            int width = webView.getWidth();
            ViewGroup.LayoutParams params = dragLayer.getLayoutParams();
            params.height = height;
            params.width = Math.max(width, contentWidth);
            dragLayer.setLayoutParams(params);
            if (listener != null)
                listener.onShow();
        }
    };

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // Clearing selectionRect means a later show does nothing until showSelection stores a
            // new rect.
            webView.removeView(dragLayer);
            selectionRect = null;
            activeHandle = HandleType.UNKNOWN;
            invokeCallback(dismissCallback);
            if (listener != null)
                listener.onHide();
        }
    };

    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            // set left handle position
            PositionLayout.LayoutParams startHandleParams = (PositionLayout.LayoutParams) startHandle.getLayoutParams();
            // The start handle is shifted left by 0.75 of its image width so that point sits on
            // the selection's left edge. x is kept at or above minus that offset, and y at or
            // above 0. Example: a left of 20 with a width of 40 gives x = -10, which is kept.
            int handleWidth = startHandle.getDrawable().getIntrinsicWidth();
            startHandleParams.x = (int) (selectionRect.left - handleWidth * 0.75f);
            startHandleParams.y = selectionRect.top;
            startHandleParams.x = (startHandleParams.x >= -((int) (handleWidth * 0.75f))) ? startHandleParams.x : -((int) (handleWidth * 0.75f));
            startHandleParams.y = (startHandleParams.y >= 0) ? startHandleParams.y : 0;

            startHandle.setLayoutParams(startHandleParams);

            PositionLayout.LayoutParams endHandleParams = (PositionLayout.LayoutParams) endHandle.getLayoutParams();
            handleWidth = endHandle.getDrawable().getIntrinsicWidth();
            // The end handle is shifted by 0.25 of its width onto the right edge. It is kept at or
            // above the same lower bounds as the start handle.
            endHandleParams.x = (int) (selectionRect.right - handleWidth * 0.25f);
            endHandleParams.y = selectionRect.bottom;
            endHandleParams.x = (endHandleParams.x >= -((int) (handleWidth * 0.75f))) ? endHandleParams.x : -((int) (handleWidth * 0.75f));
            endHandleParams.y = (endHandleParams.y >= 0) ? endHandleParams.y : 0;
            endHandle.setLayoutParams(endHandleParams);

            // place the copy button above the start handle or below the end handle
            PositionLayout.LayoutParams pasteBtnParams = (PositionLayout.LayoutParams) pasteButton.getLayoutParams();
            // This compares the handles' average y, less the scroll, with half the view height.
            // When the selection's middle is in the lower half, the button goes 110 px above the
            // start handle; otherwise it goes 80 px below the end handle. Example: a 1000 px
            // height, no scroll and handles at 600 and 700 give 300 ≥ 0, so the button goes to y
            // 490.
            if (startHandleParams.y + endHandleParams.y - webView.getHeight() - webView.getScrollY() * 2 >= 0) {
                pasteBtnParams.x = clampX(startHandleParams.x);
                pasteBtnParams.y = startHandleParams.y - 110;
            } else {
                pasteBtnParams.x = clampX(endHandleParams.x);
                pasteBtnParams.y = endHandleParams.y + 80;
            }
            pasteButton.setLayoutParams(pasteBtnParams);
        }
    };
}
