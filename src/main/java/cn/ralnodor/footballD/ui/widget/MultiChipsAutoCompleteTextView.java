/*
 * Shows a horizontal row of text chips followed by one edit box, and suggests tags from a remote
 * search while the user types. Text changes in the edit box start a search. The success and error
 * callbacks post delayed messages to a Handler. handleMessage then shows the popup in default mode
 * (0) or result mode (1), a state tracked in popupMode. Picking a suggestion, clicking a list item
 * or pressing the create button appends to tags and refreshes ChipsAdapter, whose last slot is the
 * edit box. init must run first: createPopup also builds inputView and labelEdit, which the
 * adapter and the listeners use.
 */
package cn.ralnodor.footballD.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.util.DensityUtils;
import cn.ralnodor.footballD.util.DeviceUtils;
import cn.ralnodor.footballD.util.KeyboardUtils;
import cn.ralnodor.footballD.util.Logger;
import cn.ralnodor.footballD.remote.api.SearchChannelTagApi;
import cn.ralnodor.footballD.remote.pojo.TagListPojo;
import cn.ralnodor.footballD.ui.dialog.ChipsPopupWindow;
import cn.ralnodor.footballD.ui.page.listener.RectChangeListener;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

/**
 * 自定义HorizontalListView 添加popup实现模糊搜索效果
 */
public class MultiChipsAutoCompleteTextView extends HorizontalListView implements Handler.Callback, AdapterView.OnItemClickListener, RectChangeListener {
    /** tagList数据列表 */
    private ArrayList<String> tags;
    /** popup for默认tag展示 */
    private ChipsPopupWindow popup;
    /**
     * Runs handleMessage on the looper of the thread that builds this view. The message codes are
     * 101 for a search result, 102 for a search error, 103 to refocus the input and 125 to switch
     * the popup background.
     */
    final Handler handler = new Handler(this);
    private LayoutInflater inflater;
    /** adapter **/
    private ChipsAdapter adapter;
    /** edittext 容器layout */
    private LinearLayout inputView;
    /** input textview */
    private EditText labelEdit;
    /** 0 默认，1 搜索结果列表*/
    private int popupMode = -1;
    private Context context;
    /**
     * Text of the most recent search; it is handed to the popup adapter with whichever result
     * message is handled next.
     */
    private String keyword;

    /**
     * ListView 结果列表，删除，回退键 监听
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            //根据输入的频道标签搜索      “输入模糊搜索”
            if (s.length() > 0) {
                // Below ten chips, each non-empty edit starts a new search, and keyword is
                // recorded just after the request is sent.
                if (tags.size() < 10) {
                    searchTags(s.toString());
                    keyword = s.toString();
                }
            }

            // 输入为空时关闭popup
            if (s.length() <= 0) {
                if (popup.isShowing()) {
                    popup.dismiss();
                }
            }

            // At ten or more chips typing is rejected. For example, with 10 tags, typing "a" shows
            // the toast and deletes the text; that deletion re-enters this method with an empty
            // string, which closes the popup.
            if (tags.size() >= 10 && s.length() > 0) {
                Toast.makeText(getContext(), R.string.topic_label_max_finve, Toast.LENGTH_SHORT).show();
                labelEdit.getEditableText().delete(0, labelEdit.getText().toString().length());
            }
        }
    };

    private OnKeyListener keyListener = new OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean result = true;
            // Delete on an empty input removes the last chip, once a press (on its down event).
            // Returning true consumes the key. An empty tag list still gets a refresh.
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN && labelEdit.getText().toString().equals("")) {
                if (tags.size() > 0) {
                    tags.remove(tags.size() - 1);
                }
                adapter.notifyDataSetChanged();
            }else  if(keyCode == KeyEvent.KEYCODE_BACK && popup.isShowing()){
                popup.dismiss();
            }else {
                result = false;
            }
            return result;
        }
    };

    public MultiChipsAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);
    }

    /**
     * Adopts the caller's list itself rather than a copy, so later chip changes modify that list
     * and getTags returns the same object.
     */
    public void setInitLabels(ArrayList<String> tags) {
        this.tags = tags;
        adapter.notifyDataSetChanged();
    }

    public void init(Context context) {
        tags = new ArrayList<>();
        inflater = LayoutInflater.from(getContext());
        adapter = new ChipsAdapter();
        setAdapter(adapter);
        // Creating the popup also inflates the edit box; the popup height is 140 dp converted to
        // pixels.
        popup = createPopup(this.context, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(this.context, 140.0F));
        // Starts in default mode, so the first non-empty result switches the popup into result
        // mode.
        popupMode = 0;
    }

    /**
     * 创建popup对象
     *
     * @return 新建popup
     */
    private ChipsPopupWindow createPopup(Context context, int width, int height) {
        ChipsPopupWindow pop = new ChipsPopupWindow(context, width, height);

        // The edit box container is inflated once here and served as the last adapter item for the
        // life of the view.
        inputView = (LinearLayout) inflater.inflate(R.layout.item_chips_edit, this, false);
        labelEdit = (EditText) inputView.findViewById(R.id.label_edit);
        // Input width is 70% of the screen width, e.g. 756 px on a 1080 px wide screen.
        labelEdit.setWidth((int) (DeviceUtils.getScreenSize()[0] * 0.7));
        labelEdit.addTextChangedListener(textWatcher);
        labelEdit.setOnKeyListener(keyListener);
        pop.setTouchable(true);
        pop.setOutsideTouchable(true);
        // Together with setOutsideTouchable, a non-null background lets a touch outside the popup
        // close it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        pop.setChipListener(tagPickListener);
        pop.getCreateText().setOnClickListener(addTagClick);
        pop.getCancelText().setOnClickListener(dismissClick);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupDismissed = false;
                // After any dismissal, focus returns to the edit box 200 ms later through message
                // 103.
                handler.sendEmptyMessageDelayed(103, 200);
            }
        });
        KeyboardUtils.setPopupTouchModal(pop, true);
        return pop;
    }

    /**
     * item click事件 监听 将tag 放入tags list 列表
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the tag name from the popup's adapter at the clicked position, appends it, then
        // scrolls to the last item, which is the edit box.
        String tag = popup.getAdapter().getTagName(position);
        tags.add(tag);
        adapter.notifyDataSetChanged();
        setSelection(adapter.getCount() - 1);
        labelEdit.setText("");
        labelEdit.setHint("");
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * 搜索
     */
    public void searchTags(String name) {
        SearchChannelTagApi api = new SearchChannelTagApi();
        api.getRequestParam().setKeyword(name);
        api.send(new Response.Listener<TagListPojo>() {

            @Override
            public void onResponse(TagListPojo pojo) {
                  //这里解决勿见多请求的情况 清除之前未发送的
                handler.removeMessages(101);
                handler.removeMessages(101);
                Message msg = Message.obtain();
                msg.what = 101;
                msg.obj = pojo;
                // Dropping any pending result and delaying 500 ms means only the last response in
                // a burst is shown. Responses at 0 ms and 300 ms leave a single message, delivered
                // at 800 ms.
                handler.sendMessageDelayed(msg, 500);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError netError) {
                // Errors are debounced the same way, but separately from results, so a pending
                // result and a pending error can both arrive.
                handler.removeMessages(102);
                Message msg = Message.obtain();
                msg.what = 102;
                msg.obj = netError;
                handler.sendMessageDelayed(msg, 500);
            }
        });
    }


    /**
     * handle Message 都处于ui线程 处理各种请求ui界面change
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 101://搜索返回结果
                // If the edit box was emptied before the result lands, nothing is shown and the
                // message counts as handled.
                if (labelEdit.getText().toString().trim().equals("")) return true;
                TagListPojo result = (TagListPojo) msg.obj;
                // A null or empty list falls back to default mode. The popup is reshown unless it
                // is already showing in default mode, and switchMode(false) runs only when leaving
                // result mode.
                if (result.tagList == null || popup == null || result.tagList.size() <= 0) {
                    //show default popw
                    if (popup != null) {
                        if (!popup.isShowing() || popupMode != 0) {
                            popup.showAsDropDown(this, 0, 0);
                            if (popup.isShowing() && popupMode == 1) {
                                popup.switchMode(false);
                            }
                        }
                        popupMode = 0;
                    }
                    break;
                }
                if (popup != null) {
                    // Non-empty results fill the popup adapter together with the current keyword;
                    // the popup switches to result mode only if it was showing in default mode.
                    popup.getAdapter().setTags(result.tagList,keyword,false);
                    popup.showAsDropDown(this, 0, 0);
                    if (popup.isShowing() && popupMode == 0) {
                        popup.switchMode(true);
                    }
                    popupMode = 1;
                }
                break;
            case 102://err
                // An error is handled like an empty result: default mode is shown unless the input
                // is blank.
                if (labelEdit.getText().toString().trim().equals("")) return true;
                if (popup != null) {
                    if (!popup.isShowing() || popupMode != 0) {
                        popup.showAsDropDown(this, 0, 0);
                        if (popup.isShowing() && popupMode == 1) {
                            popup.switchMode(false);
                        }
                    }
                    popupMode = 0;
                }
                break;

            // Posted by the popup's dismiss listener.
            case 103:
                labelEdit.requestFocus();
                break;

            case 125: {
                // arg1 is 123 from onRectChanged when the height did not shrink; any other value
                // turns the popup background on.
                if (msg.arg1 == 123) {
                    popup.setPopupBackground(false);
                } else {
                    popup.setPopupBackground(true);
                }
            }
        }
        // Only the two blank-input early exits return true; every other message returns false.
        return false;
    }

    /**
     * 添加标签菜单（增加号）及菜单（取消）事件监听
     */

    View.OnClickListener addTagClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Adds the raw input as a chip with no trimming or empty check; the input is cleared
            // only if the popup is open.
            String labelNew = labelEdit.getText().toString();
            tags.add(labelNew);
            adapter.notifyDataSetChanged();
            if (popup.isShowing()) {
                popup.dismiss();
                labelEdit.setHint("");
                labelEdit.setText("");
            }
        }
    };


    /**
     * popup dismiss 监听
     */
    OnClickListener dismissClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (popup.isShowing()) {
                popup.dismiss();
                labelEdit.setHint("");
                labelEdit.setText("");
            }
        }
    };

    /**
     * tag  选择的监听事件
     */
    ChipsPopupWindow.ChipSelectListener tagPickListener = new ChipsPopupWindow.ChipSelectListener() {
        @Override
        public void onChipSelected(String label) {
            // An empty label is ignored; otherwise it is appended and the input cleared, as with a
            // list click.
            if (!label.equals("")) {
                tags.add(label);
                adapter.notifyDataSetChanged();
                setSelection(adapter.getCount() - 1);
                labelEdit.setText("");
                labelEdit.setHint("");

                if (popup.isShowing()) {
                    popup.dismiss();
                }
            }

        }
    };

    private boolean popupDismissed;

    /**
     * 监听软键盘显示及隐藏 切换按钮背景
     */
    @Override
    public void onRectChanged(int left, int top, int right, int bottom) {
        // When the source is ResizeLayout or ResizeScrollLayout, top is the new height and bottom
        // the old one. So top < bottom means the view shrank: e.g. going from 1200 to 700 gives
        // flag 124.
        int flag = 123;
        if (top < bottom) {
            Logger.logDebug("input method to----->smaller");
            flag = 124;
        } else {
            Logger.logDebug("input method to----->larger");
        }
        // The background switch is posted to the handler as message 125, with the flag in arg1.
        Message msg = Message.obtain();
        msg.what = 125;
        msg.arg1 = flag;
        handler.sendMessage(msg);
    }


    /**
     * HorizontalListView  里面 的 adapter，view行为动作都 在此
     */
    public class ChipsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // There is one slot more than tags, for the trailing edit box. With 3 tags, positions
            // 0 to 2 are chips and position 3 is the input.
            return tags.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // The last position yields the live Editable of the input rather than a String.
            return position == tags.size() ? labelEdit.getText() : tags.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ChipViewHolder viewHolder;
            // A recycled LinearLayout, such as the edit box container, is not reused as a chip; a
            // fresh chip view is inflated in its place.
            if (convertView == null || convertView instanceof LinearLayout) {
                convertView = inflater.inflate(R.layout.item_chips, parent, false);
                viewHolder = new ChipViewHolder();
                viewHolder.label = (TextView) convertView.findViewById(R.id.chips_text);
                viewHolder.deleteButton = (ImageView) convertView
                        .findViewById(R.id.chips_del);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ChipViewHolder) convertView.getTag();
            }
            if (position == tags.size()) {
                // The last slot always returns the single shared inputView, discarding the chip
                // view just prepared.
                convertView = inputView;
            } else {
                if (tags.size() > 0) {
                    Logger.logDebug(position + "position");
                    String entry = tags.get(position);
                    viewHolder.label.setText(entry);
                    viewHolder.deleteButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removes the first entry equal to this chip's text, then scrolls to
                            // the last item.
                            tags.remove(tags.get(position));
                            ChipsAdapter.this.notifyDataSetChanged();
                            setSelection(getCount() - 1);
                        }
                    });
                }
            }
            return convertView;
        }

        class ChipViewHolder {
            TextView label;
            ImageView deleteButton;
        }
    }

    /**
     * 返回 tag 列表
     */
    public ArrayList<String> getTags() {
        return tags;
    }
}
