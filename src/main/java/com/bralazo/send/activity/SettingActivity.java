/*
 * Hosts SettingFragment and handles its version row: once the fragment reports it is ready, a
 * click posts this app's versionCode to the server and then shows the reply. A reply with code 1
 * appears in a dialog, any other code appears as a toast with its message, and an empty reply
 * shows a failure toast.
 */
package com.bralazo.send.activity;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bralazo.send.entity.BaseEntity;
import com.bralazo.send.fragment.SettingFragment;
import com.bralazo.send.util.HttpUtil;
import com.bralazo.send.util.StringUtil;
import com.bralazo.send.util.ToastUtils;
import com.google.gson.Gson;

/**
 * 设置：退出登录、当前版本、检查更新、评价
 */
public class SettingActivity extends SingleFragmentActivity {

	private static final int VERSION = 1001;

	@Override
	public Fragment getFragment() {
		setTitle("设置");
		final SettingFragment f = new SettingFragment();
		f.setOnComplateListener(new SettingFragment.OnComplateListener() {
			@Override
			public void onComplate() {
				// The version listener is attached only after the fragment has called onComplate.
				f.setOnVersionListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						checkVersion();
					}
				});
			}
		});
		return f;
	}

	/**
	 * 检查更新，参数为本应用的版本号
	 */
	private void checkVersion() {
		// Stays 0 if the package lookup fails, and 0 is then sent as the version.
		int versionCode = 0;
		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		HttpUtil.doPost(this, "https://203.0.113.10/kls/in/general!version", VERSION, handler,
				"version.version", String.valueOf(versionCode));
	}

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Only VERSION replies are handled; any other what value is ignored.
			if (msg.what == VERSION) {
				String json = String.valueOf(msg.obj);
				BaseEntity entity = StringUtil.isEmpty(json) ? null : new Gson().fromJson(json, BaseEntity.class);
				if (entity == null) {
					ToastUtils.show(SettingActivity.this, "检查更新失败！");
				} else if (entity.getCode() == 1) {
					new AlertDialog.Builder(SettingActivity.this).setTitle("版本更新")
							.setMessage(entity.getMsg()).setPositiveButton("确定", null).show();
				} else {
					ToastUtils.show(SettingActivity.this, entity.getMsg());
				}
			}
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	});
}
