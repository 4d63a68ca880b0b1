// Stand-in for the outside UMeng share SDK: a platform handler with no sign-in (see HandlerBase).
package com.umeng.socialize.sso;

public class EmailHandler extends HandlerBase {
}
