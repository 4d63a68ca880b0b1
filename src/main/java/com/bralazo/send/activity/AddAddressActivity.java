/*
 * Hosts the address form fragment for one address passed in the intent, and lets an existing
 * address be deleted. getFragment reads the entity. Once the fragment reports completion, it fills
 * the form and, only when the entity has an id, adds a delete button to the title bar. Deleting
 * asks for confirmation and then posts to the server. The handler reads the reply and, on code
 * "1", clears the cached default address if this one was the default, sets result 190 and
 * finishes.
 */
package com.bralazo.send.activity;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;

import com.bralazo.send.entity.GoodsAddressEntity;
import com.bralazo.send.fragment.AddAddressFragment;
import com.bralazo.send.fragment.AddAddressFragment.OnComplateListener;
import com.bralazo.send.util.CacheUtils;
import com.bralazo.send.util.HttpUtil;
import com.bralazo.send.util.StringUtil;
import com.bralazo.send.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAddressActivity extends SingleFragmentActivity {

	/**
	 * Message code that ties the delete request in del to its reply in handler.
	 */
	private static final int DEL = 1001;
	public static final String EXTRA_DATA = "AddAddressActivity.data";
	private AddAddressFragment f;
	public GoodsAddressEntity entity;

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public Fragment getFragment() {
		setTitle("填写收货地址");
		// Stored in a field because the completion listener, the delete button and the handler all
		// read it later.
		entity = (GoodsAddressEntity) getIntent().getSerializableExtra(
				EXTRA_DATA);
		System.out.println("--->" + entity.getUserAddress() + "-------->"
				+ entity.getUserName() + "------------------->"
				+ entity.getUserPhone());

		f = new AddAddressFragment();
		f.setOnComplateListener(new OnComplateListener() {

			@Override
			public void onComplate() {
				// Filling the form waits for the fragment's completion callback instead of running
				// while the fragment is being created.
				f.display(entity);
				// Without an id there is nothing to delete, so no button is added.
				if (entity.getId() != null) {
					setHome("删除");
					setOnHomeListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							dialog(entity.getId(), entity.getUserId());
						}
					});
				}
			}
		});

		return f;
	}
	private Handler handler = new Handler(new Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == DEL) {
				// String.valueOf turns a null obj into the text "null", which is not empty; it
				// then fails JSON parsing and ends in the catch without a toast.
				String json = String.valueOf(msg.obj);
				if (StringUtil.isEmpty(json)) {
					ToastUtils.show(AddAddressActivity.this, "删除收货地址失败!");
				} else {
					try {
						JSONObject obj = new JSONObject(json);
						String code = obj.getString("code");
						// Any code other than "1" counts as a failure, and a missing "code" key
						// throws into the catch.
						if (StringUtil.isEmpty(code) || !code.equals("1")) {
							ToastUtils.show(AddAddressActivity.this,
									"删除收货地址失败!");
						} else {
							// Only a default address clears the cached "order_address" value.
							if (entity.isDefault())
								CacheUtils.saveCacheString(
										"order_address", "",
										AddAddressActivity.this);
							// 190 is the result code a caller can check to learn that the address
							// was deleted.
							setResult(190);
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// Returning false leaves the message unconsumed, so the Handler's own handleMessage
			// also runs.
			return false;
		}
	});

	protected void dialog(final String id, final String userid) {
		AlertDialog.Builder builder = new Builder(this);
		builder.setMessage("是否要删除地址");
		builder.setTitle("提示");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						del(id, userid);
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Sends the user id and the address id as form fields, and the reply reaches handler under
	 * DEL.
	 */
	private void del(String id, String userid) {
		HttpUtil.doPost(this, "https://203.0.113.10/kls/in/shop!delAddr", DEL, handler,
				"address.userId", userid, "address.id", id);
	}
}
