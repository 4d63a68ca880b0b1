// Stand-in for the outside UMeng share SDK: a WeChat share content (see ShareContentBase).
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.ShareContentBase;

public class CircleShareContent extends ShareContentBase {
}
