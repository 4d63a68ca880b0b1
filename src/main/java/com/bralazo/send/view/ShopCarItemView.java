/*
 * A plain LinearLayout subclass for one cart row that adds nothing beyond the two standard
 * constructors.
 */
package com.bralazo.send.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 购物车每一项
 */
public class ShopCarItemView extends LinearLayout {

    public ShopCarItemView(Context context) {
        super(context);
    }

    public ShopCarItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
