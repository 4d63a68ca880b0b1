/*
 * Shows the login form and signs the user in. onCreateView binds the fields, wires the back,
 * forgot-password and login controls, and then notifies an OnComplateListener if one was already
 * set. loginOpear checks that both fields are non-empty, raises isLogin so repeated taps are
 * ignored, and posts the phone and password with the CODE request code. The handler clears isLogin
 * and parses the reply with Gson into UserDirEntity. On code 1 it saves the user info and finishes
 * the host activity. The register link gets its listener from outside through
 * setOnRegisterListener.
 */
package com.bralazo.send.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.bralazo.send.R;
import com.bralazo.send.activity.ForgetPwdActivity;
import com.bralazo.send.entity.UserDirEntity;
import com.bralazo.send.util.HttpUtil;
import com.bralazo.send.util.StringUtil;
import com.bralazo.send.util.ToastUtils;
import com.bralazo.send.util.UiUtil;

public class LoginFragment extends BaseFragment {
	private EditText mEtName;
	private EditText mEtPwd;
	private TextView mTvRegite;
	private TextView mTvForpwd;
	/**
	 * True while a login request is outstanding: set in loginOpear, cleared when the handler
	 * receives the CODE reply, and checked by the login button to drop duplicate submissions.
	 */
	private boolean isLogin = false;
	private boolean is_focus = false;
	private TextView mTvLogin;
	private ImageView iv_back;
	/**
	 * Invoked at the end of onCreateView, after every view is bound, so the receiver can safely
	 * call setOnRegisterListener from it.
	 */
	public interface OnComplateListener{
		void onComplate();
	}
	private OnComplateListener onComplateListener;
	public OnComplateListener getOnComplateListener() {
		return onComplateListener;
	}
	public void setOnComplateListener(OnComplateListener onComplateListener) {
		this.onComplateListener = onComplateListener;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_login, container, false);
		mEtName = (EditText) view.findViewById(R.id.login_name);
		mEtPwd = (EditText) view.findViewById(R.id.login_pwd);
		mTvLogin = (TextView) view.findViewById(R.id.login_btn);
		iv_back = (ImageView) view.findViewById(R.id.iv_back);
		mTvRegite = (TextView) view.findViewById(R.id.login_registe);
		mTvForpwd = (TextView) view.findViewById(R.id.login_forgetpwd);
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the soft keyboard for the window that holds the tapped back view.
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);  
		        imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
			}
		});
		mTvForpwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), ForgetPwdActivity.class));
			}
		});
		
		mTvLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isLogin)return;
				loginOpear();
			}
		});
		
		// Fires only for a listener set before the view is created; one set afterwards is never
		// called.
		if(onComplateListener!=null){
			onComplateListener.onComplate();
		}
		return view;
	}
	
	/**
	 * mTvRegite is null until onCreateView has run, so calling this earlier throws
	 * NullPointerException.
	 */
	public void setOnRegisterListener(View.OnClickListener l){
		mTvRegite.setOnClickListener(l);
	}
	

	/**
	 * 登录
	 */
	private void loginOpear() {
		if(UiUtil.isEmpty(mEtName)){
			ToastUtils.show(getActivity(), "请输入用户名或手机号码!");
			return;
		}
		if(UiUtil.isEmpty(mEtPwd)){
			ToastUtils.show(getActivity(), "请输入密码!");
			return;
		}
		isLogin=true;
		// The field values are read once, here; the reply arrives later through handler with
		// msg.what equal to CODE.
		HttpUtil.doPost(getActivity(),"https://203.0.113.10/kls/in/login!account", CODE, handler, "p", "a","user.phone",UiUtil.getEditTextContent(mEtName),"user.passWord",UiUtil.getEditTextContent(mEtPwd));
	}
	
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what==CODE){
				isLogin=false;
				// isLogin is reset before this check, so the button works again even when the
				// reply lands after the fragment was detached.
				if(getActivity()==null){
					return false;
				}
				String json = String.valueOf(msg.obj);
				if(StringUtil.isEmpty(json)){
					ToastUtils.show(getActivity(), "登录失败！");
				}else{
					UserDirEntity userDirEntity = null;
					try {
						// Malformed JSON is only logged and leaves userDirEntity null, which
						// produces the same failure toast as an empty reply.
						userDirEntity = new Gson().fromJson(json, UserDirEntity.class);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
					if(userDirEntity!=null){
						// Only code 1 saves the user and finishes the activity. The server's msg
						// is toasted for every parsed reply, success included.
						if(userDirEntity.getCode()==1){
							saveUserInfo(userDirEntity.getUserInfo());
							getActivity().finish();
						}
						ToastUtils.show(getActivity(), userDirEntity.getMsg());
					}else{
						ToastUtils.show(getActivity(), "登录失败！");
					}
				}
			}
			return false;
		}
	});
}
