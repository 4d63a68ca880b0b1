/*
 * Static UI helpers: read an EditText's text, show centred toasts from a string or resource id,
 * and set a title with an optional promotion icon.
 */
package com.bralazo.send.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bralazo.send.R;

public final class UiUtil {

	/**
	 * 获取输入框的内容
	 */
	public static String getEditTextContent(EditText edittext) {
		Editable e = edittext.getText();
		// A null Editable becomes "", so callers never get null from here.
		return e != null ? e.toString() : "";
	}

	/**
	 * 检查文字是否为空
	 *
	 * @return 如果为空，返回true
	 */
	public static boolean isEmpty(EditText edittext) {
		String content = getEditTextContent(edittext);
		// Empty means zero characters; a string of spaces counts as content.
		return (content == null || content.length() <= 0);
	}

	// 在屏幕中央显示Toast
	public static void makeToastInCenter(Context context, String msg,
										 boolean isLongShow) {
		Toast mToast = Toast.makeText(context, msg,
				isLongShow ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		// Gravity.CENTER with offsets 0 and 0 places the toast at the middle of the screen.
		mToast.setGravity(Gravity.CENTER, 0, 0);

		mToast.show();
	}

	// 在屏幕中央显示Toast
	public static void makeToastInCenter(Context context, int msgId,
										 boolean isLongShow) {
		Toast mToast = Toast.makeText(context, msgId,
				isLongShow ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		mToast.setGravity(Gravity.CENTER, 0, 0);

		mToast.show();
	}
	/**
	 * 设置textview促销的标志，与显示文本
	 */
	public static void setTitleCx(Context ctx,String title,String flagCx,TextView view){
		// The icon is added only when flagCx is exactly "1". Otherwise the view's compound
		// drawables are not touched.
		if (!StringUtil.isEmpty(flagCx)&&flagCx.equals("1")) {
			Drawable drawable= ctx.getResources().getDrawable(R.drawable.chuxiao);
			// setCompoundDrawables draws nothing without bounds. Here the icon is sized to its
			// minimum width and height.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			view.setCompoundDrawables(null, null, drawable, null); //设置右图标
		}
		view.setText(title);
	}

}
