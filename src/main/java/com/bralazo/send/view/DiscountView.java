/*
 * A TextView that adds no behaviour; each constructor passes its arguments unchanged to the
 * matching TextView constructor.
 */
package com.bralazo.send.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 折扣标签：显示如“9.0折”的文字
 */
public class DiscountView extends TextView {

	public DiscountView(Context context) {
		super(context);
	}

	/**
	 * Layout inflation uses this form when the view is declared in XML.
	 */
	public DiscountView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DiscountView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
