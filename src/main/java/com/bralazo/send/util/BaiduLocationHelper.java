package com.bralazo.send.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * 定位：单一实例，结果在主线程交给监听；无法定位时为 null
 */
public class BaiduLocationHelper {

	private static BaiduLocationHelper instance;

	private final Context context;
	private final LocationClient client;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnLocationListener listener;

	private BaiduLocationHelper(Context context) {
		this.context = context;
		client = new LocationClient(context);
		client.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(final BDLocation location) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (listener != null) {
							listener.onLocation(location);
						}
					}
				});
			}
		});
	}

	public static synchronized BaiduLocationHelper getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new BaiduLocationHelper(context.getApplicationContext());
		}
		return instance;
	}

	public void setOnLocationListener(OnLocationListener listener) {
		this.listener = listener;
	}

	public void start() {
		client.start();
	}

	public void stop() {
		client.stop();
	}

	public interface OnLocationListener {
		void onLocation(BDLocation location);
	}
}
