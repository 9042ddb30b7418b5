/*
 * Stand-in for Umeng's social SDK (com.umeng.socialize, not served by any registry; a sign-in and sharing
 * service): the kind of service asked for.
 */
package com.umeng.socialize.bean;

public enum RequestType {
    SOCIAL
}
