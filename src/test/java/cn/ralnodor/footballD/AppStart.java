/*
 * walk loops through the app's screens one at a time. For each intent it builds the named
 * activity, lets next run the main looper until that activity starts another, and prints the
 * screen and any open dialog. When nothing was started, userStep taps the sign-in or guide button.
 * The loop ends when neither produces an intent. The activity reached then must hold the footer
 * TabHost, whose tabs are clicked and printed in turn. All these steps share only the main looper
 * and Robolectric's record of started activities.
 */
package cn.ralnodor.footballD;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import backend.Backend;

import cn.ralnodor.footballD.remote.UriRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: Robolectric hosts the app as Android would — the application from the manifest, then the
 * launcher activity from its launcher intent — against the backend stand-in, and each screen it reaches is
 * printed with its title and visible texts (a web view by the page it loads), from the splash to the home
 * page's five tabs. Where a screen waits for the user (the guide, the sign-in), it taps as a user would. It
 * uses the backend stand-in where uris.xml points, and starts one there if none is running.
 * Run: mvn -q -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        walk(System.out);
    }

    /** Walks from the launcher to the home page and through its tabs; returns the home page. */
    public static Activity walk(PrintStream out) throws Exception {
        URL api = new URL(UriRouter.buildApiUrl("/"));
        // The socket is only a reachability probe on the API host and port. If it fails, the
        // shared Server is started inside this JVM.
        try (Socket running = new Socket(api.getHost(), api.getPort())) {
            out.println("backend stand-in already running at " + api);
        } catch (IOException notRunning) {
            Backend.get();
        }
        Application app = RuntimeEnvironment.getApplication();
        // The launcher intent comes from the manifest, just as the home screen would resolve it.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        while (intent != null) {
            // The intent's component class is loaded by name, and setup() runs create, start and
            // resume with that intent.
            activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // next runs before printing, so the screen has had up to 5 s of looper time to fill
            // its views before its texts are read.
            intent = next(activity, 5000);
            print(out, activity, activity.getTitle());
            printDialog(out);
            if (intent == null) {
                intent = userStep(activity);
            }
        }
        // The activity that ended the loop must be the home page; without the TabHost, this lookup
        // returns null and the next line throws.
        TabHost tabs = activity.findViewById(R.id.footer_tab_host);
        for (int i = 0; i < tabs.getTabWidget().getChildCount(); i++) {
            tabs.getTabWidget().getChildAt(i).performClick();
            // Each click gets 1 s of wall time for the tab's content, including web views, to load
            // before it is printed.
            next(activity, 1000);
            print(out, activity, "tab " + i);
            printDialog(out);
        }
        return activity;
    }

    /** A dialog the screen shows is printed, then closed as a user would. */
    private static void printDialog(PrintStream out) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog keeps returning the last dialog even after it closes; the isShowing
        // check stops it from being printed and dismissed twice.
        if (dialog != null && dialog.isShowing()) {
            print(out, dialog.getWindow().getDecorView(), "dialog");
            dialog.dismiss();
        }
    }

    /** The guide's last page and its button; the sign-in's first platform. */
    private static Intent userStep(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The sign-in button is looked for first. The guide's ViewPager is only searched when that
        // button is absent.
        if (root.findViewById(R.id.login_qq_btn) != null) {
            root.findViewById(R.id.login_qq_btn).performClick();
            return next(activity, 5000);
        }
        ViewPager pager = (ViewPager) find(root, ViewPager.class);
        if (pager != null) {
            // Jumps to the last page and idles once so the pager lays it out. The button is then
            // searched among the pager's children, and only a shown copy is tapped.
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < pager.getChildCount(); i++) {
                View button = pager.getChildAt(i).findViewById(R.id.expore_btn);
                if (button != null && button.isShown()) {
                    button.performClick();
                    return next(activity, 5000);
                }
            }
        }
        // Returning null ends walk's loop over started activities.
        return null;
    }

    /** Runs the main looper (and its clock) until the activity starts another one, or the time is up. */
    private static Intent next(Activity activity, long millis) throws Exception {
        // The limit is wall-clock time, while each pass moves the looper clock 100 ms. When passes
        // are quick, simulated time can run well past millis.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // getNextStartedActivity removes the intent it returns, so each started activity is
            // handed to walk once.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(5);
        }
        return null;
    }

    private static void print(PrintStream out, Object screen, CharSequence title) {
        View root = screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView() : (View) screen;
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        // Dialogs print with an empty name; the title argument carries the label "dialog".
        String name = screen instanceof Activity ? screen.getClass().getSimpleName() : "";
        out.println("== " + name + " [" + title + "] " + String.join(" | ", texts));
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view and its whole subtree are skipped, since isShown is false under a hidden
        // parent anyway.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Texts are trimmed after the length check, so text made only of spaces still adds an
            // empty entry.
            texts.add(((TextView) view).getText().toString().trim());
        } else if (view instanceof WebView && ((WebView) view).getUrl() != null) {
            texts.add("[web page " + ((WebView) view).getUrl() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Depth-first search in child order that includes the starting view; the first match wins, and
     * null means none was found.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
