/*
 * Email field that suggests common mail domains while typing and checks the address format. The
 * typed text is cut at the first '@'. The part after it filters the fixed domain list, and the
 * part before it is placed in front of each suggestion, both in the drop-down and in the text when
 * one is picked. On focus gain it logs an event when the context is a BasePage and reopens
 * suggestions; on focus loss it shows a toast when non-empty text fails the pattern.
 */
package cn.ralnodor.footballD.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.ui.page.BasePage;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.regex.Pattern;

public class EmailAutoCompleteTextView extends AutoCompleteTextView {
    
    private final String[] domainSuffixes = { "@163.com", "@qq.com", "@gmail.com", "@hotmail.com" };
    
    private final Pattern emailPattern = Pattern.compile("^[a-zA-Z0-9_]+@[a-zA-Z0-9]+\\.[a-zA-Z0-9]+\\.?[a-z]*$");
    
    public EmailAutoCompleteTextView(Context context) {
        super(context);
        init(context);
        this.context = context;
    }
    
    public EmailAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        this.context = context;
    }
    
    public EmailAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
        this.context = context;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Makes the suggestion list as wide as the field after each measure.
        setDropDownWidth(getMeasuredWidth());
    }
    
    /**
     * 判断邮箱格式是否正确 (空字符串也为不正确格式)
     * 
     * @return
     */
    public boolean isEmailInvalid() {
        String inputContent = getText().toString();
        // Returns true for empty text too, since the pattern needs at least one character before
        // '@'.
        if (inputContent == null || !emailPattern.matcher(inputContent).find()) {
            return true;
        } else {
            return false;
        }
    }
    
    private Context context;
    
    private void init(final Context context) {
        setDropDownBackgroundResource(R.drawable.auto_complete_text_view_selector);
        setAdapter(new EmailSuggestAdapter(context, R.layout.item_auto_complete, domainSuffixes));
        
        // Filtering begins after one typed character.
        setThreshold(1);
        
        setOnFocusChangeListener(new OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // 邮箱框获得焦点
                    if (context instanceof BasePage) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("type", "email");
                        // MobclickAgent.onEvent is called only when the context is a BasePage.
                        MobclickAgent.onEvent(context, "login_mugi", map);
                    }
                    String curEmail = getText().toString();
                    
                    if (!"".equals(curEmail)) {
                        // Re-runs filtering on the current text so suggestions reappear when the
                        // field is focused again.
                        performFiltering(curEmail, 0);
                    }
                } else {
                    String email = ((EmailAutoCompleteTextView) v).getText().toString();
                    if (!TextUtils.isEmpty(email)) {
                        if (!emailPattern.matcher(email).find()) {
                            Toast.makeText(context, context.getString(R.string.error_email_format_not_match),
                                Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }
    
    @Override
    protected void replaceText(CharSequence text) {
        String localPart = "";
        String inputContent = getText().toString();
        int atIndex = inputContent.indexOf("@");
        if (atIndex != -1) {
            localPart = inputContent.substring(0, atIndex);
        } else {
            localPart = inputContent;
        }
        
        super.replaceText(localPart + text);
    }
    
    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        String filterText = text.toString();
        int atIndex = filterText.indexOf("@");
        // With no '@' yet, a plain local part filters by "@", which every suffix starts with, so
        // all four are offered; any other character closes the list.
        if (atIndex == -1) {
            if (filterText.matches("^[a-zA-Z0-9_]+$")) {
                super.performFiltering("@", keyCode);
            } else {
                dismissDropDown();
            }
        } else {
            // From '@' on, the typed text is the filter prefix: "abc@g" filters by "@g" and leaves
            // "@gmail.com".
            super.performFiltering(filterText.substring(atIndex), keyCode);
        }
    }
    
    /**
     * Inner class, so getText in getView reads the field's current text.
     */
    private class EmailSuggestAdapter extends ArrayAdapter<String> {
        
        public EmailSuggestAdapter(Context context, int resource, String[] objects) {
            super(context, resource, objects);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_auto_complete, null);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.content_textView);
            String localPart = "";
            String inputContent = getText().toString();
            int atIndex = inputContent.indexOf("@");
            if (atIndex != -1) {
                localPart = inputContent.substring(0, atIndex);
            } else {
                localPart = inputContent;
            }
            
            // Shows each suffix after the typed local part, matching what replaceText will insert.
            textView.setText(localPart + getItem(position));
            return convertView;
        }
    }
    
}
