/*
 * Stand-in for Umeng's social SDK (com.umeng.socialize, not served by any registry; a sign-in and sharing
 * service): the Sina Weibo handler.
 */
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
}
