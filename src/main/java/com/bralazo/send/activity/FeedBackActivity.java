/*
 * Screen that hosts a new FeedBackFragment and sets the window title while that fragment is
 * created.
 */
package com.bralazo.send.activity;

import android.support.v4.app.Fragment;

import com.bralazo.send.fragment.FeedBackFragment;

/**
 * 意见反馈
 */
public class FeedBackActivity extends SingleFragmentActivity {

	@Override
	public Fragment getFragment() {
		setTitle("意见反馈");
		return new FeedBackFragment();
	}
}
