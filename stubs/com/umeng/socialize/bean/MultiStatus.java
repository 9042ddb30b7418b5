/*
 * Stand-in for Umeng's social SDK (com.umeng.socialize, not served by any registry; a sign-in and sharing
 * service): the outcome of a share to several platforms.
 */
package com.umeng.socialize.bean;

public class MultiStatus {
}
