/*
 * Stand-in for Umeng's social SDK (com.umeng.socialize, not served by any registry; a sign-in and sharing
 * service): the QZone handler.
 */
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {

    public QZoneSsoHandler(Activity activity, String appId, String appKey) {
    }
}
