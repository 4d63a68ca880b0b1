// Stand-in for the outside UMeng share SDK: the e-mail share content (see ShareContentBase).
package com.umeng.socialize.media;

public class MailShareContent extends ShareContentBase {

    public MailShareContent(UMImage image) {
        super(image);
    }
}
