/*
 * Hosts three bottom tabs whose pages are fragments, each created on its first selection and
 * afterwards shown or hidden rather than recreated. select(index) marks the tab buttons, looks up
 * each page by the tag "tab"+i, adds the selected page if it is missing and hides the others, all
 * in one transaction. A launch intent or a re-delivered intent that carries EXTRA_ORDER_CONFIRM
 * opens the order tab, index 1.
 */
package com.bralazo.send.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.bralazo.send.R;
import com.bralazo.send.fragment.MainFragment;
import com.bralazo.send.fragment.MyFragment;
import com.bralazo.send.fragment.MyOrderListFragment;

/**
 * 主页面：底部三个标签，首页、订单、我的
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	public static final String EXTRA_ORDER_CONFIRM = "order_confirm";
	/**
	 * The order matters: array index i is the tab index used both for the fragment tag and for
	 * newTab.
	 */
	private static final int[] TABS = { R.id.main_tab_home, R.id.main_tab_order, R.id.main_tab_my };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		for (int id : TABS) {
			findViewById(id).setOnClickListener(this);
		}
		// 下单后回到订单
		select(getIntent().hasExtra(EXTRA_ORDER_CONFIRM) ? 1 : 0);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that later getIntent calls see the new extras.
		setIntent(intent);
		if (intent.hasExtra(EXTRA_ORDER_CONFIRM)) {
			select(1);
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < TABS.length; i++) {
			if (TABS[i] == v.getId()) {
				select(i);
			}
		}
	}

	private void select(int index) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 0; i < TABS.length; i++) {
			findViewById(TABS[i]).setSelected(i == index);
			Fragment f = fm.findFragmentByTag("tab" + i);
			// Example: the first select(1) finds no tab1, so it creates MyOrderListFragment and
			// adds it; a later select(0) hides tab1 and either shows tab0 or adds it.
			if (f == null && i == index) {
				f = newTab(i);
				if (f != null) {
					ft.add(R.id.main_content, f, "tab" + i);
				}
			} else if (f != null) {
				if (i == index) {
					ft.show(f);
				} else {
					ft.hide(f);
				}
			}
		}
		// Allows the commit even after the activity state has been saved, for example when select
		// is reached from onNewIntent.
		ft.commitAllowingStateLoss();
	}

	/**
	 * 标签的页面；还没有页面的标签只显示在底部
	 */
	private Fragment newTab(int index) {
		switch (index) {
		case 0:
			return new MainFragment();
		case 1:
			return new MyOrderListFragment();
		case 2:
			return new MyFragment();
		default:
			return null;
		}
	}
}
