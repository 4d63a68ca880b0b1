/*
 * Builder-style wrapper over a custom-styled Dialog. builder() must be called first, because it
 * inflates the layout and creates the Dialog that every other method uses. Each button stays
 * hidden until its setter is called, and a click runs the given listener, if any, then dismisses
 * the dialog.
 */
package com.bralazo.send.wheelview;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralazo.send.R;

/**
 * 带标题、内容视图和取消/确定按钮的对话框，按钮点击后关闭
 */
public class MyAlertDialog {

	private final Context context;
	private Dialog dialog;
	private TextView txt_title;
	private LinearLayout content;
	private Button btn_neg;
	private Button btn_pos;

	public MyAlertDialog(Context context) {
		this.context = context;
	}

	public MyAlertDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_alertdialog, null);
		txt_title = (TextView) view.findViewById(R.id.alert_title);
		content = (LinearLayout) view.findViewById(R.id.alert_content);
		btn_neg = (Button) view.findViewById(R.id.alert_btn_neg);
		btn_pos = (Button) view.findViewById(R.id.alert_btn_pos);
		btn_neg.setVisibility(View.GONE);
		btn_pos.setVisibility(View.GONE);
		dialog = new Dialog(context, R.style.mydialog);
		dialog.setContentView(view);
		return this;
	}

	public MyAlertDialog setTitle(String title) {
		txt_title.setText(title);
		return this;
	}

	public MyAlertDialog setView(View view) {
		// Adds rather than replaces, so calling it twice stacks both views in the content area.
		content.addView(view);
		return this;
	}

	public MyAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
		setButton(btn_neg, text, listener);
		return this;
	}

	public MyAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
		setButton(btn_pos, text, listener);
		return this;
	}

	private void setButton(Button button, String text, final View.OnClickListener listener) {
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs before dismiss, so it can still read views inside the dialog;
				// a null listener just closes it.
				if (listener != null) {
					listener.onClick(v);
				}
				dialog.dismiss();
			}
		});
	}

	public void show() {
		dialog.show();
	}
}
