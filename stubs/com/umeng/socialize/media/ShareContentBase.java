// Stand-in for the outside UMeng share SDK: the shared setters of the per-platform share contents
// (title, text, link, image), read back by UMSocialService.openShare.
package com.umeng.socialize.media;

public abstract class ShareContentBase {

    private String title;
    private String shareContent;
    private String targetUrl;
    private UMImage image;

    protected ShareContentBase() {
    }

    protected ShareContentBase(UMImage image) {
        this.image = image;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setShareMedia(UMImage image) {
        this.image = image;
    }

    public void setShareImage(UMImage image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getShareContent() {
        return shareContent;
    }

    public String getTargetUrl() {
        return targetUrl;
    }
}
