/*
 * Shows an OrderDetailFragment and, once it reports that it is ready, loads into it the
 * OrderEntity passed under EXTRA_DATA.
 */
package com.bralazo.send.activity;

import android.support.v4.app.Fragment;

import com.bralazo.send.entity.OrderEntity;
import com.bralazo.send.fragment.OrderDetailFragment;

/**
 * 订单详情：显示列表传来的订单
 */
public class OrderDetailActivity extends SingleFragmentActivity {

	public static final String EXTRA_DATA = "OrderDetailActivity.data";
	private OrderDetailFragment fragment;

	@Override
	public Fragment getFragment() {
		setTitle("订单详情");
		// Read before the fragment exists and captured by the listener; it is null if the extra is
		// absent.
		final OrderEntity order = (OrderEntity) getIntent().getSerializableExtra(EXTRA_DATA);
		fragment = new OrderDetailFragment();
		fragment.setOnComplateListener(new OrderDetailFragment.OnComplateListener() {

			@Override
			public void onComplate() {
				fragment.loadData(order);
			}
		});
		return fragment;
	}
}
