/*
 * Contact page under a custom navigation bar, whose phone row starts a call to a fixed service
 * number.
 */
package com.bralazo.send.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.bralazo.send.R;
import com.bralazo.send.view.AppNavigation;

/**
 * 联系我们：点击拨打服务热线
 */
public class ContactUsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This has to run before setContentView; with no system title bar, the AppNavigation view
		// shows the title instead.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_contactus);
		((AppNavigation) findViewById(R.id.single_navigation)).setTitle("联系我们");
		findViewById(R.id.contact_phone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call directly rather than opening the dialer, and Android
				// requires the CALL_PHONE permission for it.
				startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000123456")));
			}
		});
	}
}
