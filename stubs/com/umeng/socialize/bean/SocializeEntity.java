/*
 * Stand-in for Umeng's social SDK (com.umeng.socialize, not served by any registry; a sign-in and sharing
 * service): the entity a service reports its results for.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {
}
