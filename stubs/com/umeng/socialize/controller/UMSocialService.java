// Stand-in for the outside UMeng share SDK: a share service whose share panel is Android's own
// share sheet (ACTION_SEND, text/plain, in a chooser) carrying the title, content and link set on it.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.media.ShareContentBase;
import com.umeng.socialize.sso.HandlerBase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UMSocialService {

    private final SocializeConfig config = new SocializeConfig();
    private String shareContent;
    /** One share content per content class; a later one of the same class replaces the earlier. */
    private final Map<Class<?>, ShareContentBase> media = new LinkedHashMap<Class<?>, ShareContentBase>();

    UMSocialService() {
    }

    public SocializeConfig getConfig() {
        return config;
    }

    public synchronized void setShareContent(String content) {
        this.shareContent = content;
    }

    public synchronized void setShareMedia(ShareContentBase content) {
        if (content != null) {
            media.put(content.getClass(), content);
        }
    }

    /**
     * Opens Android's share sheet. The subject is the first title found on the share contents,
     * else on the added handlers; the link likewise from their target URLs; the text is the
     * content given to setShareContent (else the first share content's text) followed by the link.
     * The flag is accepted and ignored.
     */
    public void openShare(Activity activity, boolean flag) {
        List<ShareContentBase> contents;
        String text;
        synchronized (this) {
            contents = new ArrayList<ShareContentBase>(media.values());
            text = shareContent;
        }
        List<HandlerBase> handlers = UMServiceFactory.handlers();

        String title = null;
        String link = null;
        for (ShareContentBase c : contents) {
            if (isEmpty(title)) title = c.getTitle();
            if (isEmpty(link)) link = c.getTargetUrl();
            if (isEmpty(text)) text = c.getShareContent();
        }
        for (HandlerBase h : handlers) {
            if (isEmpty(title)) title = h.getTitle();
            if (isEmpty(link)) link = h.getTargetUrl();
        }

        String body;
        if (isEmpty(link)) {
            body = text;
        } else if (isEmpty(text)) {
            body = link;
        } else if (text.contains(link)) {
            body = text;
        } else {
            body = text + " " + link;
        }

        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (title != null) send.putExtra(Intent.EXTRA_SUBJECT, title);
        if (body != null) send.putExtra(Intent.EXTRA_TEXT, body);
        activity.startActivity(Intent.createChooser(send, title));
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
