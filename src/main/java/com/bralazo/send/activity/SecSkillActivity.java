/*
 * Shows a fixed screen with a visible back arrow, which finishes the activity, and an image set to
 * the icon_secskill drawable.
 */
package com.bralazo.send.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import com.bralazo.send.R;

public class SecSkillActivity extends Activity{

	
	private ImageView iv_back,iv_skill;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, as window features cannot be requested after content is
		// set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sec_skill);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_skill = (ImageView) findViewById(R.id.iv_skill);
		iv_back.setVisibility(View.VISIBLE);
		iv_skill.setImageResource(R.drawable.icon_secskill);
		iv_back.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
				finish();
			}
		});
	}
}
