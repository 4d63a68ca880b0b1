/*
 * Shows a promotional web page in a WebView, with a share button and an invite button that both
 * need a logged-in user. The user is read from the cached "app_userinfo" JSON each time it is
 * needed. Without a cached user, the buttons open the login screen instead. loadweb configures the
 * WebView once in onCreate. onResume reloads the page every time the screen returns, with the user
 * id in the query when logged in and mUrl otherwise. Page scripts can call share.toShare(), which
 * follows the same share-or-login rule.
 */
package com.bralazo.send.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.bralazo.send.R;
import com.bralazo.send.config.Config;
import com.bralazo.send.entity.UserInfoEntity;
import com.bralazo.send.util.CacheUtils;
import com.bralazo.send.util.StringUtil;
import com.bralazo.send.util.UMShareUtils;
import com.umeng.analytics.MobclickAgent;

public class BribeActivity extends Activity {

	private Context context;
	public static final String EXTRA_URL = "\t";

	private ImageView iv_back;
	private WebView webView;

	/**
	 * Address used when no user is cached, set in onCreate to the bribe endpoint followed by
	 * "?p=a&export=1".
	 */
	private String mUrl = "";

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_bribe);
		context = this;
		iv_back = (ImageView) findViewById(R.id.iv_back);
		mUrl = Config.serverInterface.bribe.URL_app + "?p=a&export=1";
		// Must run in onCreate, because onResume reloads through the webView field that loadweb
		// assigns.
		loadweb();

		iv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});

		findViewById(R.id.bribe_share).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// getUserInfo parses the cache again on each call, so a login finished on another
				// screen takes effect here without recreating this activity.
				if (getUserInfo() != null) {
					// The button's share link carries export=2, while the JavaScript share in
					// ShareJavascript uses export=3.
					String shareUrl = "https://203.0.113.10/kls/general!info?export=2&id="
							+ getUserInfo().getId();
					UMShareUtils shareUtils = new UMShareUtils(context, "快乐送，送快乐！",
							shareUrl, "水果蔬菜最佳选择！");
					shareUtils.shareOper();
				} else {
					startActivity(new Intent(context, LoginActivity.class));
				}

			}
		});

		findViewById(R.id.navigation_home).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (getUserInfo() != null) {
							startActivity(new Intent(context,
									InviteFriendsActivity.class));
						} else {
							startActivity(new Intent(context,
									LoginActivity.class));
						}

					}
				});
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void loadweb() {
		final ProgressBar bar = (ProgressBar) findViewById(R.id.url_bar);

		webView = (WebView) findViewById(R.id.url_web);
		// JavaScript must be on for the page to reach the "share" interface added below.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setRenderPriority(RenderPriority.HIGH);

		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// DOM storage, the database and the application cache all use one folder under the app's
		// private files directory, that directory's path plus "/webcache".
		String cacheDirPath = context.getFilesDir().getAbsolutePath()
				+ APP_CACAHE_DIRNAME;
		// 设置数据库缓存路径
		webView.getSettings().setDatabasePath(cacheDirPath);
		// 设置Application Caches 缓存目录
		webView.getSettings().setAppCachePath(cacheDirPath);
		webView.getSettings().setAppCacheEnabled(true);

		// Exposes ShareJavascript to page scripts under the name "share"; only its methods marked
		// @JavascriptInterface can be called.
		webView.addJavascriptInterface(new ShareJavascript(), "share");

		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads every link in this same WebView instead of handing it to a browser.
				view.loadUrl(url);
				return true;
			}

			// 不等页面加载完成，才显示界面
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				bar.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * WebView缓存文件
	 */
	private static final String APP_CACAHE_DIRNAME = "/webcache";

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
		// Reloading here rather than in onCreate lets the page switch from the anonymous address
		// to the per-user address after returning from login.
		if (getUserInfo() != null) {
			webView.loadUrl(Config.serverInterface.bribe.URL_app + "?export=2&id="
					+ getUserInfo().getId());
			Log.i("iii", "url:https://203.0.113.10/kls/general!info?export=2&id="
					+ getUserInfo().getId());
		} else {
			webView.loadUrl(mUrl);
			Log.i("iii", " no login:" + mUrl);
		}

	}

	/**
	 * Returns null when nothing is cached; otherwise Gson builds a fresh entity from the stored
	 * JSON on every call.
	 */
	public UserInfoEntity getUserInfo() {
		String json = CacheUtils.getCacheString("app_userinfo",
				this);
		return StringUtil.isEmpty(json) ? null : new Gson().fromJson(json,
				UserInfoEntity.class);
	}

	/**
	 * Serializes with Gson and stores the result through the string overload, under the same key
	 * getUserInfo reads.
	 */
	public void saveUserInfo(UserInfoEntity entity) {
		Gson gson = new Gson();
		String json = gson.toJson(entity);
		if (!StringUtil.isEmpty(json))
			saveUserInfo(json);
	}

	public void saveUserInfo(String json) {
		CacheUtils.saveCacheString("app_userinfo", json, this);
	}

	public void changeStatue(int status) {
	}

	/**
	 * Called from page scripts; it mirrors the share button but builds the link with export=3.
	 */
	public class ShareJavascript {
		@JavascriptInterface
		public void toShare() {
			if (getUserInfo() != null) {
				String shareUrl = "https://203.0.113.10/kls/general!info?export=3&id="
						+ getUserInfo().getId();
				UMShareUtils shareUtils = new UMShareUtils(context, "快乐送，送快乐！",
						shareUrl, "水果蔬菜最佳选择！");
				shareUtils.shareOper();
			} else {
				startActivity(new Intent(context, LoginActivity.class));
			}

		}
	}

	/**
	 * Offers to open the login screen; OK starts it through the saved context and then dismisses
	 * the dialog.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new Builder(context);
		builder.setMessage("请登录！");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(context,
								LoginActivity.class));
						dialog.dismiss();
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
}
