// Stand-in for the outside UMeng share SDK: a platform handler with no sign-in; the app id and key
// are accepted and ignored (see HandlerBase).
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends HandlerBase {

    public QZoneSsoHandler(Activity activity, String appId, String appKey) {
    }
}
