// Stand-in for the outside UMeng share SDK: the shared part of the platform/SSO handlers (title and
// link; addToSocialSDK() keeps the handler so the share sheet can fall back on them). No sign-in happens.
package com.umeng.socialize.sso;

import com.umeng.socialize.controller.UMServiceFactory;

public abstract class HandlerBase {

    private String title;
    private String targetUrl;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void addToSocialSDK() {
        UMServiceFactory.addHandler(this);
    }
}
