/*
 * Screen that hosts a new SearchShopFragment and sets the window title while that fragment is
 * being created.
 */
package com.bralazo.send.activity;

import android.support.v4.app.Fragment;

import com.bralazo.send.fragment.SearchShopFragment;

/**
 * 搜索店铺：选中的店铺以 1212 和 "shopid" 返回
 */
public class SearchShopActivity extends SingleFragmentActivity {

	@Override
	public Fragment getFragment() {
		setTitle("搜索店铺");
		return new SearchShopFragment();
	}
}
