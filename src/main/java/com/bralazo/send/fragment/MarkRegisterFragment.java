/*
 * Runs the phone-verification step of registration: it requests an SMS code, then checks it. send
 * validates the phone, starts a 60-second countdown on a daemon Timer and posts the code request
 * tagged SUCCESS. registerOper validates the phone and the code and posts the check tagged MARK.
 * Countdown ticks (what 1000) and both replies arrive in one handler. That handler updates the
 * button, shows server messages, and on a passing check hands the phone and code to the
 * OnMarkListener. isMark and totalS are shared by the click guard, the timer task and the handler,
 * and onDestroy stops the timer.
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
import com.google.gson.JsonSyntaxException;
import com.bralazo.send.R;
import com.bralazo.send.entity.BaseEntity;
import com.bralazo.send.util.HttpUtil;
import com.bralazo.send.util.StringUtil;
import com.bralazo.send.util.ToastUtils;
import com.bralazo.send.util.UiUtil;

import java.util.Timer;
import java.util.TimerTask;

public class MarkRegisterFragment extends BaseFragment {
	
	private ImageView mBtnRegister;
	private Button mBtnMark;
	private EditText mEtPhone;
	private EditText mEtMark;
	/**
	 * True while the countdown runs; the code button ignores taps while it is set, and the handler
	 * clears it once totalS reaches 0.
	 */
	private boolean isMark = false;
	/**
	 * Request codes given to HttpUtil.doPost and matched in handler; countdown ticks use 1000,
	 * which differs from both.
	 */
	private static final int SUCCESS = 1001;
	private static final int MARK = 1002;
	/**
	 * Called only after the server accepts the code (code 1), with the phone and code as they
	 * stand in the fields at that moment.
	 */
	public interface OnMarkListener{
		public void onMark(String phone,String mark);
	}
	private OnMarkListener onMarkListener;
	public OnMarkListener getOnMarkListener() {
		return onMarkListener;
	}

	public void setOnMarkListener(OnMarkListener onMarkListener) {
		this.onMarkListener = onMarkListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mark_register, container, false);
		mEtPhone = (EditText) view.findViewById(R.id.register_phone);
		mEtMark = (EditText) view.findViewById(R.id.register_mark);
		mBtnRegister = (ImageView) view.findViewById(R.id.register_btn);
		mBtnMark = (Button) view.findViewById(R.id.register_mark_btn);
		
		mBtnRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				registerOper();
			}
		});
		mBtnMark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isMark)return;
				send();
			}
		});
		return view;
	}
	
	/**
	 * Seconds left in the countdown. send sets it to 60 and only the handler decrements it, once
	 * per tick; the timer thread just reads it.
	 */
	private int totalS = 0;
	private Timer timer;
	private void send() {
		if(UiUtil.isEmpty(mEtPhone)){
			ToastUtils.show(getActivity(), "请输入手机号码!");
			return;
		}
		if(!StringUtil.isPhone(UiUtil.getEditTextContent(mEtPhone))){
			ToastUtils.show(getActivity(), "请输入正确的手机号码!");
			return;
		}
		// Example: ticks arrive at 1 s, 2 s and so on, and each one lowers 60 to 59, 58, down to
		// 0. The next tick finds 0 and restores the button text and isMark.
		totalS = 60;
		isMark = true;
		// Cancelling the previous timer keeps a single countdown posting ticks. true makes the new
		// timer's thread a daemon.
		if(timer!=null){
			timer.cancel();
		}
		timer = new Timer(true);
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.what =1000;
				handler.sendMessage(msg);
				// The task stops only after posting a tick while totalS already reads 0, so that
				// last tick reaches the handler's reset branch.
				if(totalS==0){
					timer.cancel();
				}
			}
		};
		// The first tick fires one second after scheduling and then every second. The code request
		// is sent after the countdown starts and does not affect it.
		timer.schedule(task, 1000, 1000);
		sendData(UiUtil.getEditTextContent(mEtPhone));
	}
	
	private void registerOper() {
		if(UiUtil.isEmpty(mEtPhone)){
			ToastUtils.show(getActivity(), "请输入手机号码!");
			return;
		}
		if(!StringUtil.isPhone(UiUtil.getEditTextContent(mEtPhone))){
			ToastUtils.show(getActivity(), "请输入正确的手机号码!");
			return;
		}
		if(UiUtil.isEmpty(mEtMark)){
			ToastUtils.show(getActivity(), "请输入验证码!");
			return;
		}
		// Shown before posting; the outcome arrives later as a MARK message.
		ToastUtils.show(getActivity(), "正在核对验证码,请稍等片刻!");
		HttpUtil.doPost(getActivity(), "https://203.0.113.10/kls/in/sms!valid", MARK, handler, "p", "a","phone",UiUtil.getEditTextContent(mEtPhone),"type","1","captcha",UiUtil.getEditTextContent(mEtMark));
	}
	
	/**
	 * 发送验证码
	 */
	private void sendData(String content) {
		HttpUtil.doPost(getActivity(), "https://203.0.113.10/kls/in/sms!get", SUCCESS, handler, "p", "a","phone",content,"type","1");
	}
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// While detached, every message is dropped, ticks included; only the cancel in
			// onDestroy stops them.
			if(getActivity()==null){
				return false;
			}
			if(msg.what==1000){
				if(totalS>0){
					isMark = true;
					totalS--;
					mBtnMark.setText(totalS+"秒后重新发送");
					mBtnMark.setBackgroundResource(R.drawable.shape_enable_bg);
				}else{
					isMark = false;
					mBtnMark.setText("获取验证码");
					mBtnMark.setBackgroundResource(R.drawable.shape_grenn_bg);
				}
			}
			if(msg.what==SUCCESS){
				String json = String.valueOf(msg.obj);
				System.out.println(json);
				if(StringUtil.isEmpty(json)){
					ToastUtils.show(getActivity(), "获取验证码失败!");
				}else{
					BaseEntity  baseEntity = null;
					try {
						baseEntity = new Gson().fromJson(json, BaseEntity.class);
					} catch (JsonSyntaxException e) {
						// A parse failure leaves baseEntity null, so the check below shows nothing
						// further.
						ToastUtils.show(getActivity(), "获取验证码失败!");
					}
					// Only a reply with code 0 shows the server's msg; any other parsed code shows
					// no toast.
					if (baseEntity!=null && baseEntity.getCode()==0) {
						ToastUtils.show(getActivity(), baseEntity.getMsg());
					}
				}
			}
			if(msg.what==MARK){
				String json = String.valueOf(msg.obj);
				if(StringUtil.isEmpty(json)){
					ToastUtils.show(getActivity(), "验证码已失效!");
				}else{
					BaseEntity baseEntity = null;
					try {
						baseEntity = new Gson().fromJson(json, BaseEntity.class);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
					if(baseEntity!=null){
						// Code 1 means the code was accepted. Other codes show the server's msg,
						// and unparseable JSON shows the same toast as an empty reply.
						if(baseEntity.getCode()==1){
							if(onMarkListener!=null){
								onMarkListener.onMark(UiUtil.getEditTextContent(mEtPhone), UiUtil.getEditTextContent(mEtMark));
							}
							
						}else{
							ToastUtils.show(getActivity(), baseEntity.getMsg());
						}
					}else{
						ToastUtils.show(getActivity(), "验证码已失效!");
					}
				}
			}
			return false;
		}
	});
	
	

	/**
	 * Cancelling here stops the timer thread from posting ticks once the fragment is gone.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(timer!=null){
			timer.cancel();
		}
	}

}
