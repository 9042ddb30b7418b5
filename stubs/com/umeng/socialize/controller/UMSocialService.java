/*
 * Stand-in for Umeng's social SDK (com.umeng.socialize, not served by any registry; a sign-in and sharing
 * service). Nothing leaves the device: each share and authorization reports onStart at once and then,
 * from the main thread's queue like a platform's answer, onComplete with code 200. An authorization
 * carries the platform and the device's user id, and lasts until deleteOauth.
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.OauthHelper;

public class UMSocialService {
    private static final int SUCCESS = 200;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SocializeConfig config = new SocializeConfig();
    private final SocializeEntity entity = new SocializeEntity();
    private BaseShareContent shareMedia;
    private String shareContent;
    private UMImage shareImage;

    public SocializeConfig getConfig() {
        return config;
    }

    public void setShareMedia(BaseShareContent shareMedia) {
        this.shareMedia = shareMedia;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setShareImage(UMImage shareImage) {
        this.shareImage = shareImage;
    }

    public void postShare(Context context, final SHARE_MEDIA platform, final SocializeListeners.SnsPostListener listener) {
        listener.onStart();
        handler.post(new Runnable() {
            public void run() {
                listener.onComplete(platform, SUCCESS, entity);
            }
        });
    }

    public void directShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        postShare(context, platform, listener);
    }

    /**
     * The platforms are ignored and the MultiStatus is empty, where Umeng's SDK reports each
     * platform's outcome.
     */
    public void postShareMulti(Context context, final SocializeListeners.MulStatusListener listener, SHARE_MEDIA... platforms) {
        listener.onStart();
        handler.post(new Runnable() {
            public void run() {
                listener.onComplete(new MultiStatus(), SUCCESS, entity);
            }
        });
    }

    /**
     * Never calls onError or onCancel, which Umeng's SDK calls when sign-in fails or the user
     * backs out.
     */
    public void doOauthVerify(final Context context, final SHARE_MEDIA platform, final SocializeListeners.UMAuthListener listener) {
        listener.onStart(platform);
        handler.post(new Runnable() {
            public void run() {
                OauthHelper.setAuthenticated(context, platform, true);
                Bundle value = new Bundle();
                value.putString("platform", platform.toString());
                value.putString("uid", OauthHelper.getUid(context));
                listener.onComplete(value, platform);
            }
        });
    }

    public void deleteOauth(final Context context, final SHARE_MEDIA platform, final SocializeListeners.SocializeClientListener listener) {
        listener.onStart();
        handler.post(new Runnable() {
            public void run() {
                OauthHelper.setAuthenticated(context, platform, false);
                listener.onComplete(SUCCESS, entity);
            }
        });
    }
}
