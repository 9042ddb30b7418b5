/*
 * Shows a hidden grid panel of emoji that types into a bound EditText. The constructor builds
 * fixed pages of emoji strings, each ending in the delete key, and hands them to a ViewPager whose
 * adapter makes one seven-column GridView per page. A tap on a cell goes to onFace, which edits
 * the bound EditText, so bindEditText must be called before taps have any effect. showMoji,
 * hideMoji and toggleMoji only change the pager's visibility, and the pager starts hidden.
 */
package cn.ralnodor.footballD.ui.page.moji;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Emoji panel under an input: pages of emoji (the Unicode faces U+1F600..U+1F64F), 20 a page plus
 * a delete key. A tap puts the emoji at the bound EditText's cursor; delete removes the character
 * before it.
 */
public class FaceRelativeLayout extends RelativeLayout {
    /**
     * Seven columns and twenty emoji a page, so each page with its delete key fills exactly three
     * rows of seven.
     */
    private static final int COLUMNS = 7;
    private static final int PER_PAGE = COLUMNS * 3 - 1;
    /**
     * Sentinel appended as the last cell of every page; onFace compares against it to tell delete
     * apart from an emoji.
     */
    private static final String DELETE = "\u232B";

    private final ViewPager pager;
    private final List<List<String>> pages = new ArrayList<List<String>>();
    private EditText editText;

    public FaceRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        List<String> page = null;
        // The range holds 80 code points, and a new page starts whenever the current one reaches
        // 20, giving four full pages; Character.toChars turns each code point into its surrogate
        // pair.
        for (int cp = 0x1F600; cp <= 0x1F64F; cp++) {
            if (page == null || page.size() == PER_PAGE) {
                page = new ArrayList<String>();
                pages.add(page);
            }
            page.add(new String(Character.toChars(cp)));
        }
        // Added after all pages are built, so every page becomes 21 cells, with delete in the last
        // slot of the third row.
        for (List<String> p : pages) {
            p.add(DELETE);
        }
        pager = new ViewPager(context);
        pager.setAdapter(new FacePagerAdapter());
        // Hidden until showMoji or toggleMoji runs.
        pager.setVisibility(View.GONE);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void bindEditText(EditText editText) {
        this.editText = editText;
    }

    public void showMoji() {
        pager.setVisibility(View.VISIBLE);
    }

    /** Returns whether the panel was showing. */
    public boolean hideMoji() {
        // toggleMoji depends on this return value: false means the panel was already hidden, so it
        // gets shown.
        boolean shown = pager.getVisibility() == View.VISIBLE;
        pager.setVisibility(View.GONE);
        return shown;
    }

    public void toggleMoji() {
        if (!hideMoji()) {
            showMoji();
        }
    }

    public int getMojiVisibility() {
        return pager.getVisibility();
    }

    private void onFace(String face) {
        // With no EditText bound, taps are dropped.
        if (editText == null) {
            return;
        }
        if (DELETE.equals(face)) {
            // A down and up pair of the delete key, so the EditText's own key handling removes the
            // text.
            editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        } else {
            // Selection ends can be -1 when the field has no cursor, which is clamped to 0; min
            // and max order a backwards selection, so the emoji replaces any selected text or is
            // inserted at the cursor.
            int start = Math.max(editText.getSelectionStart(), 0);
            int end = Math.max(editText.getSelectionEnd(), 0);
            editText.getText().replace(Math.min(start, end), Math.max(start, end), face);
        }
    }

    private class FacePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Kept final so the click listener below can map the clicked index back to this page's
            // list.
            final List<String> faces = pages.get(position);
            GridView grid = new GridView(getContext());
            grid.setNumColumns(COLUMNS);
            grid.setGravity(Gravity.CENTER);
            // Resource 0 is never inflated because getView is overridden to build plain TextViews.
            grid.setAdapter(new ArrayAdapter<String>(getContext(), 0, faces) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Reuses the recycled cell when the grid supplies one.
                    TextView view = convertView != null ? (TextView) convertView : new TextView(getContext());
                    view.setGravity(Gravity.CENTER);
                    view.setTextSize(22);
                    view.setText(getItem(position));
                    return view;
                }
            });
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                    // The grid index is the same as the index into this page's list, so the last
                    // cell yields the delete sentinel.
                    onFace(faces.get(i));
                }
            });
            // Each page view is added here and removed again in destroyItem; isViewFromObject
            // works because the grid itself is the returned key.
            container.addView(grid);
            return grid;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
