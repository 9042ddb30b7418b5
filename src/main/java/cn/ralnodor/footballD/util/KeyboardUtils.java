/*
 * Helpers for the soft keyboard and text fields: hiding and delayed showing of the keyboard,
 * cursor placement, colored or HTML text, opening the app settings page, and a reflective call on
 * PopupWindow. Each method stands alone and none keeps state.
 */
package cn.ralnodor.footballD.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;

/**
 * Soft keyboard and text-input helpers.
 */
public class KeyboardUtils {

    public static CharSequence createColoredText(String text, int color) {
        SpannableString s = new SpannableString(text);
        // The span covers the text from its first character to its last.
        s.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    public static CharSequence createHtmlText(String html) {
        return Html.fromHtml(html);
    }

    public static void moveCursorToEnd(EditText edit) {
        // A selection at the text's length puts the cursor after the last character.
        edit.setSelection(edit.getText().length());
    }

    /** Hides the keyboard of the activity's focused view, if any. */
    public static void hideSoftInput(Context context) {
        // The context must be an Activity, since only an Activity has a current focus; other
        // contexts fail on this cast.
        View focus = ((Activity) context).getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden through the window token of the focused view, which
            // identifies the window it belongs to.
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(Activity activity) {
        hideSoftInput(activity);
    }

    /** Focuses the field and shows the keyboard after delayMs, once the window can take it. */
    public static void showKeyboardDelayed(Handler handler, final EditText edit, int delayMs) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Focus is asked for first, since the input method shows the keyboard only for a
                // focused view.
                edit.requestFocus();
                InputMethodManager imm = (InputMethodManager) edit.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_IMPLICIT asks for the keyboard as a request not made by the user, which the
                // system may choose to ignore.
                imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
            }
        }, delayMs);
    }

    /** Opens the system's details page of a package, where the user can grant it permissions. */
    public static void openAppSettings(Context context, String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
        // NEW_TASK lets this start from any context, including a non-activity one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** PopupWindow.setTouchModal is hidden; where it cannot be reached the popup keeps its default. */
    public static void setPopupTouchModal(PopupWindow popup, boolean modal) {
        try {
            // Looks the method up by name at run time; any failure, such as it being absent, is
            // only logged.
            PopupWindow.class.getMethod("setTouchModal", boolean.class).invoke(popup, modal);
        } catch (Exception e) {
            Logger.logDebug("setTouchModal unavailable: " + e);
        }
    }
}
