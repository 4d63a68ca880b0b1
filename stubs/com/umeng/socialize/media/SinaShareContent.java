// Stand-in for the outside UMeng share SDK: a share content for one platform (see ShareContentBase).
package com.umeng.socialize.media;

public class SinaShareContent extends ShareContentBase {
}
