/*
 * Builds and opens a share panel through the Umeng social SDK for one title, link and text. The
 * constructor stores the three strings and then calls two setup methods. configPlatforms creates
 * the shared UMSocialService and registers the platform handlers. setShareContent then attaches
 * one content object per platform to that same service. shareOper only opens the panel, so it
 * depends on that setup. The context is cast to Activity in several places, so it must be an
 * Activity.
 */
package com.bralazo.send.util;

import android.app.Activity;
import android.content.Context;

import com.bralazo.send.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.MailShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.EmailHandler;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class UMShareUtils {

    private Context mContext;
    /**
     * Created in configPlatforms under the descriptor "com.umeng.share". Every later call works on
     * this one service.
     */
    private UMSocialService mController;
    private String shareTitle;
    private String shareUrl;
    private String shareContent;

    /**
     * @param shareTitle 标题
     * @param shareUrl 链接
     * @param shareContent 内容
     */
    public UMShareUtils(Context context, String shareTitle, String shareUrl, String shareContent) {
        this.mContext = context;
        // 标题
        this.shareTitle = shareTitle;
        // 链接
        this.shareUrl = shareUrl;
        // 内容
        this.shareContent = shareContent;
        // Order matters: setShareContent uses mController, which configPlatforms creates.
        configPlatforms();
        setShareContent();
    }

    public void shareOper() {
        // The Activity cast throws ClassCastException if the constructor was given a non-Activity
        // context.
        mController.openShare(((Activity) mContext), false);
    }

    /**
     * 配置分享平台参数
     */
    private void configPlatforms() {

        mController = UMServiceFactory.getUMSocialService("com.umeng.share");
        // The list here names Sina, QQ, WeChat and Moments. SMS, email and QZone are added as
        // handlers just below.
        mController.getConfig().setPlatforms(SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
        // 添加短信
        addSMS(shareUrl);
        // The email handler gets the same link as the SMS handler.
        addEmail(shareUrl);
        // 添加微信平台
        addWXPlatform();
        // 添加qq平台
        addQQQZonePlatform();
    }

    private void setShareContent() {

        // This one logo image is reused by every content object built below.
        UMImage localImage = new UMImage(((Activity) mContext),
                R.drawable.app_logo);

        // 新浪SSO
        mController.getConfig().setSsoHandler(new SinaSsoHandler());
        // 腾讯SSO
        mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
        // A QZone handler is also registered in addQQQZonePlatform. This second one is added
        // later, in setShareContent.
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(
                ((Activity) mContext), "YOUR_QQ_APP_ID",
                "YOUR_QQ_APP_KEY");
        // 支持QQ空间分享
        qZoneSsoHandler.addToSocialSDK();
        // 设置分享内容
        mController.setShareContent(shareContent);
        // 微信分享信息
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        // When StringUtil.isEmpty reports the text empty, the title is used as the body instead.
        // WeChat, Moments, QZone and QQ below all do this.
        if (!StringUtil.isEmpty(shareContent)) {
            weixinContent.setShareContent(shareContent);
        } else {
            weixinContent.setShareContent(shareTitle);
        }
        weixinContent.setTitle(shareTitle);
        weixinContent.setTargetUrl(shareUrl);
        weixinContent.setShareMedia(localImage);
        mController.setShareMedia(weixinContent);
        // 微信朋友圈分享content
        CircleShareContent circleMedia = new CircleShareContent();
        if (!StringUtil.isEmpty(shareContent)) {
            circleMedia.setShareContent(shareContent);
        } else {
            circleMedia.setShareContent(shareTitle);
        }
        circleMedia.setTitle(shareTitle);
        circleMedia.setShareMedia(localImage);
        circleMedia.setTargetUrl(shareUrl);
        mController.setShareMedia(circleMedia);

        // qq空间分享信息
        QZoneShareContent qzone = new QZoneShareContent();
        if (!StringUtil.isEmpty(shareContent)) {
            qzone.setShareContent(shareContent);
        } else {
            qzone.setShareContent(shareTitle);
        }
        qzone.setTargetUrl(shareUrl);
        qzone.setTitle(shareTitle);
        qzone.setShareMedia(localImage);
        mController.setShareMedia(qzone);

        // qq分享信息
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setTitle(shareTitle);
        qqShareContent.setTargetUrl(shareUrl);
        // Same fallback to the title as above, written with the test inverted.
        if (StringUtil.isEmpty(shareContent)) {
            qqShareContent.setShareContent(shareTitle);
        } else {
            qqShareContent.setShareContent(shareContent);
        }
        qqShareContent.setShareImage(localImage);
        mController.setShareMedia(qqShareContent);

        // 腾讯微博
        TencentWbShareContent tencent = new TencentWbShareContent();
        // Text and link are joined with no separator: "Buy now" and "x.com/a" give "Buy
        // nowx.com/a". Unlike the four platforms above, there is no title fallback; Sina, mail and
        // SMS do the same.
        tencent.setShareContent(shareContent + shareUrl);
        mController.setShareMedia(tencent);

        // 新浪sina微博
        SinaShareContent sina = new SinaShareContent();
        sina.setShareContent(shareContent + shareUrl);
        mController.setShareMedia(sina);

        // 邮件分享
        MailShareContent mail = new MailShareContent(localImage);
        // Only mail, among these last four, also gets the title.
        mail.setTitle(shareTitle);
        mail.setShareContent(shareContent + shareUrl);
        mController.setShareMedia(mail);

        // 短信分享
        SmsShareContent sms = new SmsShareContent();
        sms.setShareContent(shareContent + shareUrl);
        sms.setShareImage(localImage);
        mController.setShareMedia(sms);
    }

    /**
     * 添加微信平台分享
     */
    private void addWXPlatform() {
        // The same ID and secret feed both WeChat handlers.
        String appId = "YOUR_WEIXIN_APP_ID";
        String appSecret = "YOUR_WEIXIN_APP_SECRET";
        // 添加微信，点击微信时信息
        UMWXHandler wxHandler = new UMWXHandler(((Activity) mContext), appId,
                appSecret);
        wxHandler.setTargetUrl(shareUrl);
        wxHandler.setTitle(shareTitle);
        wxHandler.addToSocialSDK();

        // 添加微信朋友圈，点击微信朋友圈时信息
        UMWXHandler wxCircleHandler = new UMWXHandler(
                ((Activity) mContext), appId, appSecret);
        wxCircleHandler.setTargetUrl(shareUrl);
        wxCircleHandler.setTitle(shareTitle);
        // This flag marks the second handler as the Moments entry rather than a second plain
        // WeChat one.
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
    }

    /**
     * 添加QQ和QQ空间平台分享
     */
    private void addQQQZonePlatform() {

        // The same ID and key feed both the QQ handler and the QZone handler.
        String appId = "YOUR_QQ_APP_ID";
        String appKey = "YOUR_QQ_APP_KEY";

        // 添加QQ，点击QQ时信息
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler((Activity) mContext,
                appId, appKey);
        qqSsoHandler.setTargetUrl(shareUrl);
        qqSsoHandler.setTitle(shareTitle);
        qqSsoHandler.addToSocialSDK();

        // 添加QQ空间，点击QQ空间时信息
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(
                (Activity) mContext, appId, appKey);
        // The QZone handler gets only the link, not the title, unlike the QQ handler.
        qZoneSsoHandler.setTargetUrl(shareUrl);
        qZoneSsoHandler.addToSocialSDK();
    }

    /**
     * 向SocialSDK中添加短信，分享内容<br>
     */
    private void addSMS(String url) {
        // 添加短信
        SmsHandler smsHandler = new SmsHandler();
        // Only the link passed in is set on this handler.
        smsHandler.setTargetUrl(url);

        smsHandler.addToSocialSDK();
    }

    /**
     * 向SocialSDK中添加邮件分享，分享内容<br>
     *
     */
    private void addEmail(String url) {
        // 添加email
        EmailHandler emailHandler = new EmailHandler();
        emailHandler.setTargetUrl(url);

        emailHandler.addToSocialSDK();
    }

}
