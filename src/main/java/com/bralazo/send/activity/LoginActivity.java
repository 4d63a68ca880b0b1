/*
 * Shows the login fragment and, once that fragment reports it is ready, wires its register button
 * to open RegisterActivity for a result; a result code of 200 from that request closes this screen
 * too.
 */
package com.bralazo.send.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;

import com.bralazo.send.fragment.LoginFragment;
import com.bralazo.send.fragment.LoginFragment.OnComplateListener;

/**
 * 登录；注册成功后(结果200)一并关闭
 */
public class LoginActivity extends SingleFragmentActivity {

	private static final int REGISTER = 1001;
	/**
	 * Held in a field so that the inner listeners can reach the fragment they belong to.
	 */
	private LoginFragment f;

	@Override
	public Fragment getFragment() {
		setTitle("登录");
		f = new LoginFragment();
		f.setOnComplateListener(new OnComplateListener() {

			@Override
			public void onComplate() {
				// The register listener is attached only after the fragment has called onComplate.
				f.setOnRegisterListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivityForResult(new Intent(LoginActivity.this,
								RegisterActivity.class), REGISTER);
					}
				});
			}
		});
		return f;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REGISTER && resultCode == 200) {
			finish();
		}
	}
}
