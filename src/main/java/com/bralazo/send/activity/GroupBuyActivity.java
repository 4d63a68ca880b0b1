/*
 * Reuses the local-product screen and changes only the commodity type, to 团购.
 */
package com.bralazo.send.activity;

/**
 * 团购：本店团购商品，页面同本地特产
 */
public class GroupBuyActivity extends LocalProductActivity {

	@Override
	protected String getCommodityType() {
		return "团购";
	}
}
