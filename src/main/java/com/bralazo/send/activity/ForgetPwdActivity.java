/*
 * Screen that hosts a new ForgetPwdFragment and sets the window title while that fragment is
 * created.
 */
package com.bralazo.send.activity;

import android.support.v4.app.Fragment;

import com.bralazo.send.fragment.ForgetPwdFragment;

/**
 * 找回密码
 */
public class ForgetPwdActivity extends SingleFragmentActivity {

	@Override
	public Fragment getFragment() {
		setTitle("找回密码");
		return new ForgetPwdFragment();
	}
}
