/*
 * Screen that hosts a new CashCouponFragment and sets the window title while that fragment is
 * created.
 */
package com.bralazo.send.activity;

import android.support.v4.app.Fragment;

import com.bralazo.send.fragment.CashCouponFragment;

/**
 * 现金券
 */
public class CashCouponActivity extends SingleFragmentActivity {

	@Override
	public Fragment getFragment() {
		setTitle("现金券");
		return new CashCouponFragment();
	}
}
