/*
 * Reuses the SecSkillActivity page and, once that page is created, replaces the image in iv_skill
 * with the nutrition drawable.
 */
package com.bralazo.send.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.bralazo.send.R;

/**
 * 营养滋补：与秒杀相同的图片页
 */
public class NutritionActivity extends SecSkillActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((ImageView) findViewById(R.id.iv_skill)).setImageResource(R.drawable.icon_nutrition);
	}
}
