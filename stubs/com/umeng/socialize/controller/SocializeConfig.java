// Stand-in for the outside UMeng share SDK: the platform list and SSO handlers of a share service
// (only kept; Android's share sheet offers whatever apps the device has).
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.HandlerBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SocializeConfig {

    private final List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>();
    private final Map<Class<?>, HandlerBase> ssoHandlers = new LinkedHashMap<Class<?>, HandlerBase>();

    public void setPlatforms(SHARE_MEDIA... media) {
        platforms.clear();
        if (media != null) {
            platforms.addAll(Arrays.asList(media));
        }
    }

    public void setSsoHandler(HandlerBase handler) {
        if (handler != null) {
            ssoHandlers.put(handler.getClass(), handler);
        }
    }
}
