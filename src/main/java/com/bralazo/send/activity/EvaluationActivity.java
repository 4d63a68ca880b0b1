package com.bralazo.send.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.bralazo.send.util.ToastUtils;

/**
 * 评价：在应用市场打开本应用的页面
 */
public class EvaluationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
		try {
			startActivity(market);
		} catch (ActivityNotFoundException e) {
			ToastUtils.show(this, "没有找到应用市场，无法评价");
		}
		finish();
	}
}
