/*
 * Shows two wallet balances passed in as string extras, the new one under EXTRA_NEWS and the old
 * one under EXTRA_OLD, below a custom navigation bar.
 */
package com.bralazo.send.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.bralazo.send.R;
import com.bralazo.send.view.AppNavigation;

/**
 * 我的钱包：钱包余额与原钱包余额
 */
public class WalletActivity extends Activity {

	public static final String EXTRA_OLD = "WalletActivity.old";
	public static final String EXTRA_NEWS = "WalletActivity.news";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView; the window then has no system title, and
		// AppNavigation supplies the title.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wallet);
		((AppNavigation) findViewById(R.id.single_navigation)).setTitle("我的钱包");
		((TextView) findViewById(R.id.wallet_news)).setText(getIntent().getStringExtra(EXTRA_NEWS));
		((TextView) findViewById(R.id.wallet_old)).setText(getIntent().getStringExtra(EXTRA_OLD));
	}
}
