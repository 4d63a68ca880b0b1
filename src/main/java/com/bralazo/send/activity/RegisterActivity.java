/*
 * Starts with MarkRegisterFragment; when that fragment reports a phone and code through onMark, a
 * RegisterFragment built from those two values replaces it in the same container.
 */
package com.bralazo.send.activity;

import android.support.v4.app.Fragment;

import com.bralazo.send.R;
import com.bralazo.send.fragment.MarkRegisterFragment;
import com.bralazo.send.fragment.MarkRegisterFragment.OnMarkListener;
import com.bralazo.send.fragment.RegisterFragment;

/**
 * 注册：先核对手机验证码，再设置密码
 */
public class RegisterActivity extends SingleFragmentActivity {

	@Override
	public Fragment getFragment() {
		setTitle("注册");
		MarkRegisterFragment f = new MarkRegisterFragment();
		f.setOnMarkListener(new OnMarkListener() {

			@Override
			public void onMark(String phone, String mark) {
				// replace is done without addToBackStack, so Back leaves the activity instead of
				// returning to the code step.
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.single_content, RegisterFragment.instance(phone, mark))
						.commitAllowingStateLoss();
			}
		});
		return f;
	}
}
