// Stand-in for the outside UMeng share SDK: the share targets the app names (kept, not used to filter).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA,
    QQ,
    WEIXIN,
    WEIXIN_CIRCLE
}
