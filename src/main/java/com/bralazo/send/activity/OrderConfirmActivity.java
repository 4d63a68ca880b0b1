/*
 * Reads the cart's order values from the launching intent and builds OrderConfirmFragment from
 * them, then hands the results of activities started during confirmation on to that fragment.
 */
package com.bralazo.send.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.bralazo.send.R;
import com.bralazo.send.fragment.OrderConfirmFragment;

/**
 * 确认订单：购物车传来的商家、购物车条目、金额、备注、配送时间和收货地址交给 OrderConfirmFragment
 */
public class OrderConfirmActivity extends SingleFragmentActivity {

	public static final String EXTRA_ID = "OrderConfirmActivity.id";
	public static final String EXTRA_IDS = "OrderConfirmActivity.ids";
	public static final String EXTRA_TOTAL = "OrderConfirmActivity.total";
	public static final String EXTRA_REMARK = "OrderConfirmActivity.remark";
	public static final String EXTRA_TIME = "OrderConfirmActivity.time";
	public static final String EXTRA_ADDRESS = "OrderConfirmActivity.address";

	@Override
	public Fragment getFragment() {
		setTitle("确认订单");
		Intent it = getIntent();
		// A missing total extra becomes 0, and a missing string extra arrives as null.
		return OrderConfirmFragment.instance(it.getStringExtra(EXTRA_ID), it.getStringExtra(EXTRA_IDS),
				it.getDoubleExtra(EXTRA_TOTAL, 0), it.getStringExtra(EXTRA_REMARK), it.getStringExtra(EXTRA_TIME),
				it.getStringExtra(EXTRA_ADDRESS));
	}

	/**
	 * 选现金券等页面的结果都交给 OrderConfirmFragment
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The fragment is looked up in the single_content container; if none is there, the result
		// is dropped.
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.single_content);
		if (f != null) {
			f.onActivityResult(requestCode, resultCode, data);
		}
	}
}
