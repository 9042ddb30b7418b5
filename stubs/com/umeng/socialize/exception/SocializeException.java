/*
 * Stand-in for Umeng's social SDK (com.umeng.socialize, not served by any registry; a sign-in and sharing
 * service): a failed authorization.
 */
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {
}
