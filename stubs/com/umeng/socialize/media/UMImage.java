// Stand-in for the outside UMeng share SDK: an image for a share, here an app drawable (kept, not sent:
// the share sheet carries text only).
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final int resId;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }
}
