/*
 * Drives a forgot-password screen: the user asks for an SMS code, then submits the phone, code and
 * a new password twice. A one-second timer and the handler share totalS and isMark to run a
 * 60-second countdown on the code button. The isForget flag blocks repeat submits until the FORGET
 * reply arrives. Each HTTP reply comes back to the handler under the code passed to doPost
 * (SUCCESS or FORGET), and the handler's what value picks the branch.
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

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.bralazo.send.R;
import com.bralazo.send.entity.BaseEntity;
import com.bralazo.send.entity.UserDirEntity;
import com.bralazo.send.util.HttpUtil;
import com.bralazo.send.util.StringUtil;
import com.bralazo.send.util.ToastUtils;
import com.bralazo.send.util.UiUtil;

import java.util.Timer;
import java.util.TimerTask;

public class ForgetPwdFragment extends BaseFragment{
  
	private EditText mEtPhone;
	private EditText mEtMark;
	private EditText mEtPwd;
	private EditText mEtRePwd;
	private Button mBtnMark;
	private Button mBtnCommit;
	
	/**
	 * True while a reset request is in flight; the commit click is ignored until the FORGET branch
	 * clears it.
	 */
	private boolean isForget = false;
	/**
	 * True during the countdown, so extra taps on the code button do not send again.
	 */
	private boolean isMark = false;
	/**
	 * Seconds left in the countdown; only the handler decrements it, on the main thread.
	 */
	private int totalS;
	private Timer timer;
	private static final int SUCCESS = 1001;
	private static final int MARK = 1002;
	private static final int FORGET = 1003;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forgetpwd, container, false);
        
        mEtPhone = (EditText) view.findViewById(R.id.forgetpwd_name_input);
        mEtMark = (EditText) view.findViewById(R.id.forgetpwd_mark_input);
        mEtPwd = (EditText) view.findViewById(R.id.forgetpwd_pwd_input);
        mEtRePwd = (EditText) view.findViewById(R.id.forgetpwd_repwd_input);
        mBtnMark = (Button) view.findViewById(R.id.forgetpwd_mark_btn);
        mBtnCommit = (Button) view.findViewById(R.id.forgetpwd_commit);
        
        mBtnMark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored while a countdown runs.
				if(!isMark){
					send();
				}
			}
		});
        
        mBtnCommit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isForget){
					registerOper();
				}
			}
		});
		
		return view;
	}
	
	//获取验证码
	private void send() {
		if(UiUtil.isEmpty(mEtPhone)){
			ToastUtils.show(getActivity(),"请输入手机号码!");
			return;
		}
		
		if(!StringUtil.isPhone(UiUtil.getEditTextContent(mEtPhone))){
			ToastUtils.show(getActivity(), "请输入正确的手机号码!");
			return;
		}
		// Setting isMark here, before the timer's first tick, blocks a second send in the first
		// second.
		totalS = 60;
		isMark = true;
		// Cancelling any earlier timer keeps two countdowns from both decrementing totalS.
		if(timer!=null){
			timer.cancel();
		}
		timer = new Timer(true);
		// The task only posts what=1000 and leaves the UI work to the handler. It cancels itself
		// once it sees totalS at zero.
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.what = 1000;
				handler.sendMessage(msg);
				if(totalS==0){
					timer.cancel();
				}
			}
		};
		// First tick after 1s, then every 1s. From 60, ticks one to sixty show 59 down to 0
		// seconds, and a later tick that finds 0 restores the button.
		timer.schedule(task, 1000, 1000);
		// The reply is read in the handler's SUCCESS branch; the countdown runs whether or not the
		// request succeeds.
		HttpUtil.doPost(getActivity(), "https://203.0.113.10/kls/in/sms!get", SUCCESS , handler, 
				"p", "a", 
				"phone", UiUtil.getEditTextContent(mEtPhone),
				"type","2");
	}
	
	//重置密码
	private void registerOper(){
		if(UiUtil.isEmpty(mEtPhone)){
			ToastUtils.show(getActivity(),"请输入手机号码!");
			return;
		}
		if(UiUtil.isEmpty(mEtMark)){
			ToastUtils.show(getActivity(),"请输入验证码!");
			return;
		}
		if(UiUtil.isEmpty(mEtPwd)){
			ToastUtils.show(getActivity(),"请输入密码!");
			return;
		}
		if(UiUtil.isEmpty(mEtRePwd)){
			ToastUtils.show(getActivity(),"请再次输入密码!");
			return;
		}
		// Only the confirmation field is sent below, which is valid because both fields must match
		// here.
		if(!UiUtil.getEditTextContent(mEtPwd).equals(UiUtil.getEditTextContent(mEtRePwd))){
			ToastUtils.show(getActivity(),"两次输入密码不一致!");
			return;
		}
		
		ToastUtils.show(getActivity(), "正在重置密码...");
		// Set before posting so a second tap cannot send a duplicate request; the button
		// background marks it disabled.
		this.isForget = true;
		mBtnCommit.setBackgroundResource(R.drawable.shape_enable_bg);
		HttpUtil.doPost(getActivity(), "https://203.0.113.10/kls/in/general!changePassWord", FORGET , handler, 
				"user.phone", UiUtil.getEditTextContent(mEtPhone),
				"user.passWord", UiUtil.getEditTextContent(mEtRePwd),
				"user.captcha", UiUtil.getEditTextContent(mEtMark)
				);
	}
	/**
	 * Built with no Looper argument, so it runs on the thread that creates the fragment, where the
	 * views may be touched.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// After the fragment is detached, replies and ticks are dropped so no toast or view
			// update needs a missing Activity.
			if(getActivity() == null){
				return false;
			}
			if(msg.what == 1000){
				if(totalS > 0){
					isMark = true;
					totalS--;
					mBtnMark.setText(totalS +"秒后重新发送");
					mBtnMark.setBackgroundResource(R.drawable.shape_enable_bg);
				}else{
					isMark = false;
					mBtnMark.setText("获取验证码");
					mBtnMark.setBackgroundResource(R.drawable.shape_grenn_bg);
				}
			}
			
			
			if(msg.what == SUCCESS){
				String result = String.valueOf(msg.obj);
				System.out.println(result);
				if(StringUtil.isEmpty(result)){
					ToastUtils.show(getActivity(), "获取验证码失败!");
					return false;
				}
				
				Gson gson = new Gson();
				BaseEntity entity = null;
				try {
					entity = gson.fromJson(result, BaseEntity.class);
				} catch (JsonSyntaxException e) {
					ToastUtils.show(getActivity(), "获取验证码失败!");
				}
				// A toast is shown only for code 0; other codes and unparsed replies pass
				// silently, except the parse error toast.
				if(entity!=null && entity.getCode()==0){
					ToastUtils.show(getActivity(), entity.getMsg());
				}
			}
			
			if(msg.what == MARK){
				String result = String.valueOf(msg.obj);
				System.out.println("核对验证码:" + result);
				if(StringUtil.isEmpty(result)){
					isForget = false;
					mBtnCommit.setBackgroundResource(R.drawable.main_ad_shape_half_bg);
					ToastUtils.show(getActivity(), "验证码已失效!");
					return false;
				}
				
				Gson gson = new Gson();
				BaseEntity entity = gson.fromJson(result, BaseEntity.class);
				if(entity!=null){
					// Any code other than 1 re-enables the commit button and shows the server
					// message.
					if(entity.getCode()!=1){
						isForget = false;
						mBtnCommit.setBackgroundResource(R.drawable.main_ad_shape_half_bg);
						ToastUtils.show(getActivity(), entity.getMsg());
					}
				}else{
					isForget = false;
					mBtnCommit.setBackgroundResource(R.drawable.main_ad_shape_half_bg);
					ToastUtils.show(getActivity(), "验证码已失效!");
				}
				
			}
			
			if(msg.what == FORGET){
				
				// Cleared before parsing so every reply, good or bad, lets the user submit again.
				isForget = false;
				mBtnCommit.setBackgroundResource(R.drawable.main_ad_shape_half_bg);
				String result = String.valueOf(msg.obj);
				if(StringUtil.isEmpty(result)){
					ToastUtils.show(getActivity(), "重置密码失败！");
					return false;
				}
				
				Gson gson = new Gson();
				UserDirEntity entity = null;
				try {
					entity = gson.fromJson(result, UserDirEntity.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				if(entity!=null){
					// On code 1 the returned user info is stored and the Activity closes; the
					// server message is shown in either case.
					if(entity.getCode()==1){
						saveUserInfo(entity.getUserInfo());
						getActivity().finish();
					}
					ToastUtils.show(getActivity(), entity.getMsg());
				}else{
					ToastUtils.show(getActivity(), "重置密码失败！");
				}
				
			}
			
			return false;
		}
	});
	
	
	

}
