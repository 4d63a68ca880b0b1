// Stand-in for the outside UMeng analytics SDK: page-visit reporting, which does nothing here.
package com.umeng.analytics;

import android.content.Context;

public final class MobclickAgent {

    private MobclickAgent() {
    }

    /** Called from each activity's onResume; nothing is recorded. */
    public static void onResume(Context context) {
    }

    /** Called from each activity's onPause; nothing is recorded. */
    public static void onPause(Context context) {
    }
}
