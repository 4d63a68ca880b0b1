/*
 * Sends a registration request built from a phone number and a mark value passed in as fragment
 * arguments, plus an invitation code and a password typed twice. A click on the register image
 * runs registerOper, which checks the passwords and posts the form through HttpUtil, with the
 * reply delivered to handler on the main thread. The isRegist flag blocks further submissions from
 * the moment a request is sent until handler receives a message whose what equals CODE.
 */
package com.bralazo.send.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.bralazo.send.R;
import com.bralazo.send.entity.UserDirEntity;
import com.bralazo.send.util.HttpUtil;
import com.bralazo.send.util.StringUtil;
import com.bralazo.send.util.ToastUtils;
import com.bralazo.send.util.UiUtil;

/**
 * 
 * 功能：注册
 */
public class RegisterFragment extends BaseFragment {

	private Button mBtnMark;
	private EditText mEtPhone;
	private EditText mEtMark;
	private ImageView mBtnRegister;
	private String phone;
	private static final String EXTRA_PHONE = "RegisterFragment.phone";
	private static final String EXTRA_MARK = "RegisterFragment.mark";
	private String mark;
	/**
	 * True while a request is outstanding; set in registerOper and cleared in handler.
	 */
	private boolean isRegist = false;
	private EditText mEtInvitation;
	private EditText mEtPwd;
	private EditText mEtRepwd;
	private static final int SUCCESS = 1001;
	private static final int MARK = 1002;
	
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// Parses the reply with Gson into UserDirEntity. On code 1 the user is saved, the
			// activity gets result 200 and finishes. The server's msg is shown for every parsed
			// reply, success included.
			if (msg.what == CODE) {
				isRegist = false;
				String json = String.valueOf(msg.obj);
				System.out.println("json:"+json);
				if (StringUtil.isEmpty(json)) {
					ToastUtils.show(getActivity(), "注册失败！");
				} else {
					UserDirEntity dir = new Gson().fromJson(json, UserDirEntity.class);
					if (dir != null) {
						if (dir.getCode() == 1) {
							saveUserInfo(dir.getUserInfo());
							getActivity().setResult(200);
							getActivity().finish();
						}
						ToastUtils.show(getActivity(), dir.getMsg());
					} else {
						ToastUtils.show(getActivity(), "注册失败！");
					}
				}
			}
			return false;
		}
	});

	public static RegisterFragment instance(String phone, String mark) {
		RegisterFragment register = new RegisterFragment();
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_PHONE, phone);
		bundle.putString(EXTRA_MARK, mark);
		register.setArguments(bundle);
		return register;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Relies on instance having set the arguments Bundle.
		phone = getArguments().getString(EXTRA_PHONE);
		mark = getArguments().getString(EXTRA_MARK);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_register, container, false);
		mEtInvitation = (EditText) v.findViewById(R.id.register_invitation);
		mEtPwd = (EditText) v.findViewById(R.id.register_pwd);
		mEtRepwd = (EditText) v.findViewById(R.id.register_repwd);
		mBtnRegister = (ImageView) v.findViewById(R.id.register_btn);
		mEtPhone = (EditText) v.findViewById(R.id.register_phone);
		mEtMark = (EditText) v.findViewById(R.id.register_mark);
		mBtnRegister = (ImageView) v.findViewById(R.id.register_btn);
		// The guard drops taps made while a request is pending.
		mBtnRegister.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isRegist){
					registerOper();
				}
			}
		});
		return v;
	}
	
	/**
	 * 注册操作
	 */
	private void registerOper(){
		// Checks run in order and stop at the first failure: empty password, empty repeat, then
		// mismatch. The phone and mark sent come from the arguments, not from mEtPhone or mEtMark.
		// The repeat field is sent as the password, which equals the first field once the check
		// passes.
		if(UiUtil.isEmpty(mEtPwd)){
			ToastUtils.show(getActivity(), "请输入密码!");
		}else if(UiUtil.isEmpty(mEtRepwd)){
			ToastUtils.show(getActivity(), "请再次输入密码!");
		}else if(!UiUtil.getEditTextContent(mEtPwd).equals(
				UiUtil.getEditTextContent(mEtRepwd))){
			ToastUtils.show(getActivity(), "两次输入密码不一致!");
		}else{
			// Set before the post so a second tap during the request is ignored.
			isRegist = true;
			HttpUtil.doPost(getActivity(), "https://203.0.113.10/kls/in/register!sms", CODE, handler,
					"p", "a", "user.phone", phone, "user.captcha", mark,
					"user.zhucema", UiUtil.getEditTextContent(mEtInvitation),
					"user.passWord", UiUtil.getEditTextContent(mEtRepwd));
		}
	}

	
	public interface OnMarkListener {
		void onMark(String phone, String mark);
	}
}
