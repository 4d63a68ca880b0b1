/*
 * Reuses FinefoodActivity's page for one category, and sets the heading view to whatever
 * getCommodityType returns, so a subclass such as GroupBuyActivity changes both with one override.
 */
package com.bralazo.send.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.bralazo.send.R;

/**
 * 本地特产：本店这一类商品，页面同精选美食，点击进入商品详情
 */
public class LocalProductActivity extends FinefoodActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.finefood_title)).setText(getCommodityType());
	}

	@Override
	protected String getCommodityType() {
		return "本地特产";
	}
}
