/*
 * Stand-in for Umeng's social SDK (com.umeng.socialize, not served by any registry; a sign-in and sharing
 * service): the platform handlers of a service. No sign-in
 * activity is ever started, so no activity result belongs to a handler.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

    public void setSsoHandler(UMSsoHandler handler) {
    }

    /**
     * Always null here, while Umeng's SDK returns the handler registered for that request code.
     */
    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }
}
