/*
 * Shows the signed-in user's profile card, balances and default delivery address, and sends each
 * menu tap either to its screen or to login. On each onResume it reads the cached user from
 * getUserInfo and paints the view through display. When someone is signed in, it posts two
 * requests whose replies come back to the shared handler tagged FLASH (fresh user data) or ADDRESS
 * (address list). A third request, tagged CODE, is sent from onActivityResult to make the address
 * picked in GoodsAddressActivity the default. All UI updates from replies run in handleMessage.
 */
package com.bralazo.send.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.bralazo.send.R;
import com.bralazo.send.activity.CashCouponActivity;
import com.bralazo.send.activity.ContactUsActivity;
import com.bralazo.send.activity.FeedBackActivity;
import com.bralazo.send.activity.GoodsAddressActivity;
import com.bralazo.send.activity.LoginActivity;
import com.bralazo.send.activity.MessageActivity;
import com.bralazo.send.activity.MyDetailV2Activity;
import com.bralazo.send.activity.SettingActivity;
import com.bralazo.send.activity.WalletActivity;
import com.bralazo.send.entity.GoodsAddressEntity;
import com.bralazo.send.entity.UserDirEntity;
import com.bralazo.send.entity.UserInfoEntity;
import com.bralazo.send.util.HttpUtil;
import com.bralazo.send.util.StringUtil;
import com.bralazo.send.util.TimeUtil;
import com.bralazo.send.util.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment extends BaseFragment implements OnClickListener{
	private ImageView mXivIcon;
	LinearLayout ll_contactus;
	RelativeLayout iv_setting;
	private TextView mTvUserPhone;
	private TextView mTvCash;
	private TextView mTvJf;
	private TextView mTvMoney;
	private RelativeLayout user_edit_rl_after;
	private LinearLayout user_edit_rl_bofore;
	private TextView user_name_text_after;
	private TextView sign_address;
	private TextView sign_person;
	private TextView sign_phone;
	/**
	 * Message tags for handler: FLASH marks the user-refresh reply and ADDRESS the address-list
	 * reply. They must differ from each other and from CODE, or the branches in handleMessage
	 * would run for the wrong reply.
	 */
	private static final int FLASH=10011;
	private static final int ADDRESS=10001;
	/**
	 * Set from the "hasNext" flag each time anlayJson parses an address reply.
	 */
	private boolean hasNext;
	/**
	 * Paging values sent by load: one request for page 1 with room for up to 1000 addresses, so
	 * the default address must be within that single page.
	 */
	private int  page=1,pageSize=1000;
    
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my, container,false);
		initView(view);
		return view;
	}
	/**
	 * 初始化控件
	 * @param view
	 */
	
	private void initView(View view) {
		user_edit_rl_after = (RelativeLayout) view.findViewById(R.id.user_edit_rl_after);
		user_name_text_after = (TextView) view.findViewById(R.id.user_name_text_after);
		user_edit_rl_bofore = (LinearLayout) view.findViewById(R.id.user_edit_rl_bofore);
		mTvCash = (TextView) view.findViewById(R.id.user_cash);
		mTvJf = (TextView) view.findViewById(R.id.user_jifen);
		mTvMoney = (TextView) view.findViewById(R.id.user_money);
		mTvUserPhone = (TextView) view.findViewById(R.id.user_phone_text);
		ll_contactus = (LinearLayout) view.findViewById(R.id.ll_contactus);
		mXivIcon = (ImageView) view.findViewById(R.id.user_icon);
		iv_setting = (RelativeLayout) view.findViewById(R.id.iv_setting);
		sign_address=(TextView) view.findViewById(R.id.sign_address);
		sign_person=(TextView) view.findViewById(R.id.sign_person);
		sign_phone=(TextView) view.findViewById(R.id.sign_phone);
		// Settings, contact-us and the two header rows share this fragment's onClick switch, while
		// the rows below get their own listeners.
		iv_setting.setOnClickListener(this);
		ll_contactus.setOnClickListener(this);
		view.findViewById(R.id.user_edit_rl_after).setOnClickListener(this);
		view.findViewById(R.id.user_edit_rl_bofore).setOnClickListener(this);
		// Each of these listeners checks getUserInfo() at click time, not when the view is built.
		// A user who signs in later therefore reaches the target screen without the view being
		// rebuilt, and without a user the tap goes to LoginActivity.
		view.findViewById(R.id.my_cash).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (getUserInfo() != null) {
					startActivity(new Intent(getActivity(), CashCouponActivity.class));
				} else {
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
			}
		});
		view.findViewById(R.id.user_money_content).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getUserInfo() != null) {
					Intent it = new Intent(getActivity(), WalletActivity.class);
					// Both balances are passed as strings by appending to an empty string, e.g. a
					// wallet of 12.5 arrives as "12.5", so they must be read back as String
					// extras.
					it.putExtra("WalletActivity.old", ""+getUserInfo().getOldwallet());
					it.putExtra("WalletActivity.news", ""+getUserInfo().getWallet());
					startActivity(it);
				} else {
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
			}
		});
		view.findViewById(R.id.ll_feedback).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getUserInfo() != null) {
					startActivity(new Intent(getActivity(), FeedBackActivity.class));
				} else {
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
			}
		});
		
		
		view.findViewById(R.id.my_message).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getUserInfo() != null) {
					startActivity(new Intent(getActivity(), MessageActivity.class));
				} else {
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
			}
		});
		view.findViewById(R.id.my_goodsaddress).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getUserInfo() != null) {
					Intent it = new Intent(getActivity(), GoodsAddressActivity.class);
					// With isSelect false the address list opens in its normal mode. It is started
					// for result so a chosen address comes back through onActivityResult, which
					// checks only the result code, not this 1000 request code.
					it.putExtra("isSelect",false);
					startActivityForResult(it,1000);
				} else {
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		// display runs before the network refresh, so the cached values appear at once. The FLASH
		// reply, posted only for a signed-in user, later overwrites the wallet figure.
		UserInfoEntity entity = getUserInfo();
		display(entity);
		if (entity != null) {
			HttpUtil.doPost(getActivity(), "https://203.0.113.10/kls/in/login!seluser", FLASH,  handler, "user.id",entity.getId());
		}
	}
	
	private void load() {
		// The reply arrives under ADDRESS. The method calls getUserInfo() itself, so it may only
		// run while a user is cached; display ensures this by calling it only in its non-null
		// branch.
		HttpUtil.doPost(getActivity(), "https://203.0.113.10/kls/in/shop!selAddrList", ADDRESS,  handler, "address.userId",getUserInfo().getId(),"pageNo",String.valueOf(page),"pageNum",String.valueOf(pageSize));
	}
	
	private void display(UserInfoEntity entity) {
		if (entity != null) {
			// The address card is filled later, by the ADDRESS branch of handler; until that reply
			// arrives the three sign_ fields keep their current text.
			load();
			user_edit_rl_bofore.setVisibility(View.GONE);
			user_edit_rl_after.setVisibility(View.VISIBLE);
			// Numbers become text by appending an empty string, so a coupon count of 3 shows as
			// "3". Passing an int straight to setText would be taken as a string resource id.
			mTvCash.setText(entity.getCouponnum() + "");
			mTvMoney.setText(entity.getWallet() + "");
			mTvJf.setText(entity.getIntegral() + "");
		
			user_name_text_after.setText("快乐送："+entity.getNick()+"");
			mTvUserPhone.setText(getUserInfo().getPhone());
			// The old bitmap is cleared first, so a previous user's avatar is not left showing
			// while the new one loads or when none is set.
			mXivIcon.setImageBitmap(null);
			if (!StringUtil.isEmpty(entity.getAvatar())) {
				// The avatar loads asynchronously. The placeholder background is set when loading
				// starts, and on completion the bitmap is rounded through TimeUtil.toRoundBitmap
				// before it is shown; a failed or cancelled load leaves only the placeholder.
				ImageLoader.getInstance().displayImage(entity.getAvatar(),mXivIcon,new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						mXivIcon.setBackgroundResource(R.drawable.touxiang);	
					}
					
					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
	
						
					}
					
					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
						if (arg2 != null) {
							Bitmap b = TimeUtil.toRoundBitmap(arg2);
							mXivIcon.setImageBitmap(b);
						}	
					}
					
					@Override
					public void onLoadingCancelled(String arg0, View arg1) {

						
					}
				});	
			} else {
				mXivIcon.setBackgroundResource(R.drawable.touxiang);
			}
		} else {
			// In the signed-out state the address and phone are blanked and the person field shows
			// a "none" label. The login row replaces the profile row, and all three balances read
			// 0.
			sign_address.setText("");
			sign_person.setText("无");
			sign_phone.setText("");
			user_edit_rl_after.setVisibility(View.GONE);
			user_edit_rl_bofore.setVisibility(View.VISIBLE);
			mTvCash.setText("0");
			mTvMoney.setText("0");
			mTvJf.setText("0");
			mXivIcon.setImageBitmap(null);
			mXivIcon.setBackgroundResource(R.drawable.touxiang);
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_setting:
			startActivity(new Intent(getActivity(), SettingActivity.class));
			break;
		case R.id.user_edit_rl_bofore:
			startActivity(new Intent(getActivity(), LoginActivity.class));
			break;
		case R.id.user_edit_rl_after:
			startActivity(new Intent(getActivity(), MyDetailV2Activity.class));
			break;
		case R.id.ll_contactus:
			startActivity(new Intent(getActivity(), ContactUsActivity.class));
			break;
		}
	}
	/**
	 * The Handler is built with a Callback on the creating thread's looper, normally the main
	 * thread, which lets each branch touch views directly.
	 */
	private Handler handler = new Handler(new Callback() {

		@SuppressWarnings("static-access")
		@Override
		public boolean handleMessage(Message msg) {
			// A reply can arrive after the fragment is detached. getActivity() is then null, and
			// the toasts and views below would have no context, so the message is dropped.
			if (getActivity() == null) {
				return false;
			}
			// CODE carries the reply to the set-default request from onActivityResult. Success
			// needs a "code" of exactly "1", and an empty reply or any other code shows a failure
			// toast. Unparseable JSON is only logged, and on success nothing is redrawn here.
			if (msg.what == CODE) {
				String json = String.valueOf(msg.obj);
				System.out.println("修改JSON:" + json);
				if (StringUtil.isEmpty(json)) {
					ToastUtils.show(getActivity(), "设置默认地址失败！");
					return false;
				}
				try {
					JSONObject js = new JSONObject(json);
					String code = js.getString("code");
					if (StringUtil.isEmpty(code) || !code.equals("1")) {
						ToastUtils.show(getActivity(), "设置默认失败！");
						return false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// FLASH carries the refreshed user. A malformed body leaves flashEntity null. The
			// wallet text and the saved user change only when the code is 1 and userInfo is
			// present, while the coupon count, points and name keep what display wrote.
			if (msg.what == FLASH) {
				String json = String.valueOf(msg.obj);
				if (StringUtil.isEmpty(json)) {
					return false;
				}
				Gson gson = new Gson();
				UserDirEntity flashEntity = null;
				try {
					flashEntity = gson.fromJson(json,UserDirEntity.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				if (flashEntity !=null && flashEntity.getCode()==1 && flashEntity.getUserInfo() != null) {
					mTvMoney.setText(String.valueOf(flashEntity.getUserInfo().getWallet()));
					saveUserInfo(flashEntity.getUserInfo());
				}
				
			}

			
			// ADDRESS fills the address card from the entry flagged default. The loop does not
			// stop at the first match, so if several are flagged the last one wins. If none is
			// flagged, the card is left unchanged.
			if (msg.what == ADDRESS) {
				String data=String.valueOf(msg.obj);
				if (StringUtil.isEmpty(data)) {
					return false;
				}
				
				List<GoodsAddressEntity> addressList=anlayJson(data);
				if (addressList == null || addressList.size() == 0) {
					return false;
				} else {
					for(int i=0;i<addressList.size();i++){
							if(addressList.get(i).isDefault()){
								sign_address.setText(addressList.get(i).getUserAddress());
								sign_person.setText(addressList.get(i).getUserName());
								sign_phone.setText(addressList.get(i).getUserPhone());
							}
					}
					
				}
			}
			
			// Every path returns false, which lets Handler go on to its own handleMessage; the
			// plain Handler here does nothing there.
			return false;
		}
	});
	//解析JSON
		private List<GoodsAddressEntity> anlayJson(String data) {
			// Returns null, not an empty list, when the code is empty, the lists array is empty or
			// a required field is missing, so callers must check for null.
			List<GoodsAddressEntity> addressList=null;
			try {
				JSONObject object=new JSONObject(data);
				String code=object.getString("code");
				// hasNext is read before the code is checked. A reply lacking it throws
				// JSONException here and yields null, even if the list is present.
				hasNext=object.getBoolean("hasNext");
				if (StringUtil.isEmpty(code)) {
					return addressList;
				} else {
					if (code.equals("")) {
						return addressList;
					}
					JSONArray array=object.getJSONArray("lists");
					if (array==null) {
						return addressList;
					} else{
						if (array.length()==0) {
							return addressList;
						}
						// The list is created on the first element. A JSONException on a later
						// element is caught below, so the entries already added are returned and
						// the rest are dropped.
						for (int i=0;i<array.length();i++) {
							if(addressList==null){
								addressList=new ArrayList<GoodsAddressEntity>();
							}
							JSONObject json=array.getJSONObject(i);
							GoodsAddressEntity address=new GoodsAddressEntity();
							address.setUserId(json.getString("userId"));
							// isDefualt maps 1 to true and every other int to false, e.g. an
							// element with "isDefualt":1 becomes a default address.
							address.setDefault(json.getInt("isDefualt")==1 ?true:false);
							address.setUserAddress(json.getString("address"));
							address.setUserName(json.getString("name"));
							address.setUserPhone(json.getString("tel"));
							address.setId(json.getString("id"));
							addressList.add(address);
						}
				
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return addressList;
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Only the result code is checked, so any activity started from here that returns
			// GoodsAddressActivity.RESULT with data counts as an address pick. The address is
			// posted again with address.isDefualt "1" to make it the default, and the reply is
			// handled under CODE. The card is redrawn by the load() that display runs on the next
			// onResume.
			if(resultCode==GoodsAddressActivity.RESULT&&data!=null){
				GoodsAddressEntity goodsAddressEntity=(GoodsAddressEntity) data.getSerializableExtra("goodsaddress");
				System.out.println("默认地址id："+goodsAddressEntity.getId());
				System.out.println("默认地址userId："+goodsAddressEntity.getUserId());
				System.out.println("默认地址address："+goodsAddressEntity.getUserAddress());
				System.out.println("默认地址tel："+goodsAddressEntity.getUserPhone());
				System.out.println("默认地址name："+goodsAddressEntity.getUserName());
				HttpUtil.doPost(getActivity(), "https://203.0.113.10/kls/in/shop!addOrUpdateAddr", CODE, handler,
						"address.userId",goodsAddressEntity.getUserId(),"address.address",goodsAddressEntity.getUserAddress(),"address.name",goodsAddressEntity.getUserName(),"address.tel",goodsAddressEntity.getUserPhone(),"address.id",goodsAddressEntity.getId(),"address.isDefualt","1");
			}
		}
}
