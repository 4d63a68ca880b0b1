// Stand-in for the outside UMeng share SDK: the WeChat chat / Moments handler with no sign-in; the
// app id and secret are accepted and ignored (see HandlerBase).
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.HandlerBase;

public class UMWXHandler extends HandlerBase {

    private boolean toCircle;

    public UMWXHandler(Context context, String appId, String appSecret) {
    }

    public void setToCircle(boolean toCircle) {
        this.toCircle = toCircle;
    }
}
