/*
 * Builds the settings screen: a version label, an exit button shown only when user info exists, a
 * cache row that only shows a toast, and an evaluation row. The evaluation row opens the
 * evaluation screen when user info exists and the login screen otherwise. onCreateView wires all
 * of these and then fires onComplate. After that the host may attach the version-row handler with
 * setOnVersionListener.
 */
package com.bralazo.send.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralazo.send.R;
import com.bralazo.send.activity.EvaluationActivity;
import com.bralazo.send.activity.LoginActivity;
import com.bralazo.send.util.ToastUtils;

public class SettingFragment extends BaseFragment {

	private ImageView mBtnExit;
	private OnComplateListener onComplateListener;
	private RelativeLayout mRlVersion;
	private TextView tv_version_code;
	
	public interface OnComplateListener {
		public void onComplate();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setting, container, false);
		mBtnExit = (ImageView) view.findViewById(R.id.setting_exit);
		//没登录时不显示退出按钮
		if(getUserInfo()==null){
			mBtnExit.setVisibility(View.GONE);
		}
		tv_version_code = (TextView) view.findViewById(R.id.tv_version_code);
		tv_version_code.setText("当前版本："+getVersion());
		mBtnExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stores an empty string as the user info and then closes the host activity.
				saveUserInfo("");
				getActivity().finish();
			}
		});
		View.OnClickListener onclick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ToastUtils.show(getActivity(), "清楚缓存成功！");
			}
		};
		view.findViewById(R.id.setting_cache).setOnClickListener(onclick);
		mRlVersion = (RelativeLayout) view.findViewById(R.id.setting_version);
		View.OnClickListener onEvaluationClick=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// User info is read at click time, so a login made after the screen was built
				// takes effect here.
				if(getUserInfo()!=null){
					startActivity(new Intent(getActivity(), EvaluationActivity.class));
				}else {
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
				
			}
		};
		view.findViewById(R.id.rl_rvaluation).setOnClickListener(onEvaluationClick);
		// Fired last, so the host sees mRlVersion already bound.
		if (onComplateListener != null) {
			onComplateListener.onComplate();
		}
		return view;
	}

	/**
	 * Returns the versionName from the package manager, or an empty string when the lookup throws,
	 * which leaves the label showing only its prefix.
	 */
	public String getVersion() {
		String version = "";
		try {
			PackageManager packageManager = getActivity().getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
			version = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;

	}

	/**
	 * Must follow onCreateView, because mRlVersion is null before it.
	 */
	public void setOnVersionListener(View.OnClickListener onClick) {
		mRlVersion.setOnClickListener(onClick);
	}

	public OnComplateListener getOnComplateListener() {
		return onComplateListener;
	}

	public void setOnComplateListener(OnComplateListener onComplateListener) {
		this.onComplateListener = onComplateListener;
	}

}
