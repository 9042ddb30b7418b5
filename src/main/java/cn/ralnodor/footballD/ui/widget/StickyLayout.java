/*
 * Keeps the bottom padding the layout was created with, so a page can drop it to 0 or put it back
 * through setHasBottomBar.
 */
package cn.ralnodor.footballD.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * StickyLayout2 on a page that may have a bottom action bar over its lower edge. The layout's
 * paddingBottom is the room kept for that bar; pages without the bar drop it.
 */
public class StickyLayout extends StickyLayout2 {
    /**
     * Read right after the superclass constructor, so it includes any padding set in XML. It is
     * never updated, so a bottom padding set elsewhere later is replaced on the next
     * setHasBottomBar call.
     */
    private final int bottomBarRoom;

    public StickyLayout(Context context) {
        super(context);
        bottomBarRoom = getPaddingBottom();
    }

    public StickyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        bottomBarRoom = getPaddingBottom();
    }

    public StickyLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        bottomBarRoom = getPaddingBottom();
    }

    public void setHasBottomBar(boolean hasBottomBar) {
        // Left, top and right padding are kept as they are now; only the bottom changes.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), hasBottomBar ? bottomBarRoom : 0);
    }
}
