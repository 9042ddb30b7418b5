/*
 * Gives fragments shared lifecycle plumbing: a lazily built local broadcast receiver that passes
 * every registered action to onBroadcastReceived, a flag that records the first resume, and
 * helpers for re-parenting a cached view, loading strings and padding a view. onCreate must run
 * before registerReceiver, because it fetches the LocalBroadcastManager for the host activity.
 * onDestroyView dismisses the loading dialog if one is set and unregisters the shared receiver,
 * which removes all of its filters in one call.
 */
package cn.ralnodor.footballD.ui.fragment2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;

import cn.ralnodor.footballD.MainApp;
import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.ui.dialog.ConfirmDialog;

public class BaseFragment extends Fragment implements Handler.Callback {
    /**
     * A single instance serves every registerReceiver call, so one unregister in onDestroyView
     * drops every action registered on it.
     */
    private BroadcastReceiver receiver;
    /**
     * Becomes true on the first onResume and is never set back to false, so wasResumed tells
     * whether the fragment has resumed at least once, not whether it is resumed now.
     */
    private boolean resumed;
    private ConfirmDialog loadingDialog;

    private LocalBroadcastManager broadcastManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The manager is only obtained here, so registerReceiver called before onCreate would use
        // a null manager.
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        resumed = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        if (receiver != null) {
            // The field is not cleared afterwards, so a later registerReceiver registers this same
            // instance again.
            broadcastManager.unregisterReceiver(receiver);
        }
    }

    /**
     * Each call adds one more filter to the same receiver. Every action then arrives in
     * onBroadcastReceived.
     */
    protected void registerReceiver(String action) {
        ensureReceiver();

        broadcastManager.registerReceiver(receiver, new IntentFilter(action));
    }

    private void ensureReceiver() {
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onBroadcastReceived(context, intent);
                }
            };
        }
    }

    protected void onBroadcastReceived(Context context, Intent intent) {
        // Subclasses handle the broadcasts registered through registerReceiver(String)
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected boolean wasResumed() {
        return resumed;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false tells the Handler the message was not consumed; subclasses override this
        // to handle their own messages.
        return false;
    }

    /**
     * Lets a cached view be returned again from onCreateView: adding a view that still has a
     * parent throws, so it is first removed from its old ViewGroup. A null root is returned
     * unchanged.
     */
    protected View detachFromParent(View root) {
        if (root != null && root.getParent() != null) {
            ((ViewGroup) root.getParent()).removeView(root);
        }

        return root;
    }

    public String loadString(int resid) {
        // Resources come from the application instance rather than getActivity(), so this lookup
        // does not need the fragment to be attached.
        Resources resources = MainApp.getInstance().getResources();
        return resources.getString(resid);
    }

    protected void applyTopPadding(View view) {
        if (view != null) {
            // Uses getActivity(), so call this only while attached. getDimension's float is
            // truncated to int, and left, right and bottom padding are all reset to 0.
            Resources resources = getActivity().getResources();
            int padding = (int) resources.getDimension(R.dimen.comment_title_height);
            view.setPadding(0, padding, 0, 0);


        }
    }

}
