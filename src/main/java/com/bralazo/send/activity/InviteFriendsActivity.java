/*
 * Screen that hosts a new InviteFriendsFragment and sets the window title while that fragment is
 * being created.
 */
package com.bralazo.send.activity;

import android.support.v4.app.Fragment;

import com.bralazo.send.fragment.InviteFriendsFragment;

/**
 * 我邀请的好友
 */
public class InviteFriendsActivity extends SingleFragmentActivity {

	@Override
	public Fragment getFragment() {
		setTitle("我邀请的好友");
		return new InviteFriendsFragment();
	}
}
