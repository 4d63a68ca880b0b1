/*
 * Title bar view that inflates the navigation layout into itself. It has a back button that
 * finishes the hosting Activity, a title, and a home button whose text, background and click
 * handler callers set. Both constructors run initView. In the layout editor initView returns right
 * after inflating, so the view fields stay null there.
 */
package com.bralazo.send.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralazo.send.R;

public class AppNavigation extends RelativeLayout {

	/**
	 * 上下文
	 */
	private Context mContext;
	/**
	 * 返回按钮
	 */
	private TextView mTvBack;
	/**
	 * 标题栏
	 */
	private TextView mTvTitle;
	/**
	 * 首页按钮
	 */
	private TextView mTvHome;
	/**
	 * 首页按钮的点击区域
	 */
	private RelativeLayout mRlHome;

	public AppNavigation(Context context) {
		super(context);
		initView(context);
	}

	public AppNavigation(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public void setTitle(String title) {
		this.mTvTitle.setText(title);
	}

	public void setTitleDrawable(Drawable drawable) {
		// Bounds must be set before setCompoundDrawables, or the icon is not drawn. The drawable
		// must not be null.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		mTvTitle.setCompoundDrawables(null, null ,drawable, null); //设置右图标
	}

	public void setHome(String home) {
		this.mTvHome.setText(home);
	}

	public void setHomeBack(Drawable back) {
		this.mTvHome.setBackground(back);
	}

	//设置点击首页事件
	public void setOnHomeListener(View.OnClickListener listener) {
		// The listener goes on the surrounding RelativeLayout, so the whole home area responds to
		// clicks, not only the text.
		this.mRlHome.setOnClickListener(listener);
	}

	//设置点击标题事件
	public void setOnTitleListener(View.OnClickListener listener) {
		this.mTvTitle.setOnClickListener(listener);

	}

	private void initView(Context context) {
		this.mContext = context;
		// 加载布局文件
		inflate(this.mContext, R.layout.view_navigation, this);

		// The editor preview stops here, before the fields are looked up or the listener is
		// attached.
		if (isInEditMode()) {
			return;
		}

		// 获取标题进行初始化
		this.mTvBack = (TextView) findViewById(R.id.navigation_back);
		this.mTvTitle = (TextView) findViewById(R.id.navigation_title);
		this.mTvHome = (TextView) findViewById(R.id.navigation_home);
		this.mRlHome = (RelativeLayout) findViewById(R.id.navigtaion_home_content);
		if (isInEditMode()) return;
		// This casts the stored context to Activity, so the view must be inflated with an Activity
		// context or a back click throws.
		mTvBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) AppNavigation.this.mContext).finish();

			}
		});
	}

}
