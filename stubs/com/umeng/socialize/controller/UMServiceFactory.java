// Stand-in for the outside UMeng share SDK: hands out one share service per descriptor and keeps
// the platform handlers added with addToSocialSDK(), whose title and link the share sheet falls back on.
package com.umeng.socialize.controller;

import com.umeng.socialize.sso.HandlerBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class UMServiceFactory {

    private static final Map<String, UMSocialService> SERVICES = new HashMap<String, UMSocialService>();
    /** One handler per handler class; a later one of the same class replaces the earlier. */
    private static final Map<Class<?>, HandlerBase> HANDLERS = new LinkedHashMap<Class<?>, HandlerBase>();

    private UMServiceFactory() {
    }

    /** The same service object for the same descriptor, so content set on it is what it shares. */
    public static synchronized UMSocialService getUMSocialService(String descriptor) {
        UMSocialService service = SERVICES.get(descriptor);
        if (service == null) {
            service = new UMSocialService();
            SERVICES.put(descriptor, service);
        }
        return service;
    }

    /** Called by HandlerBase.addToSocialSDK(). */
    public static synchronized void addHandler(HandlerBase handler) {
        HANDLERS.put(handler.getClass(), handler);
    }

    static synchronized List<HandlerBase> handlers() {
        return new ArrayList<HandlerBase>(HANDLERS.values());
    }
}
