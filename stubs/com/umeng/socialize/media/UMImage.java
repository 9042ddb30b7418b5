/*
 * Stand-in for Umeng's social SDK (com.umeng.socialize, not served by any registry; a sign-in and sharing
 * service): an image to share, from a resource or a URL.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final int resId;
    private final String url;

    public UMImage(Context context, int resId) {
        this.resId = resId;
        this.url = null;
    }

    public UMImage(Context context, String url) {
        this.resId = 0;
        this.url = url;
    }
}
