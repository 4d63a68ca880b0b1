/*
 * Shows the "url" extra inside a full-screen WebView, with a back button that closes the screen.
 * onCreate first passes the extra to loadUrl. It then installs a client that keeps http and https
 * navigation inside the view and hands other schemes to any app that handles them. Finally it
 * loads an HTML page whose body is the extra's text, with four common entities unescaped.
 */
package com.bralazo.send.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bralazo.send.R;

public class ActivityDetailActivity extends Activity {
	private ImageView iv_back;
	private WebView web_detail;

	private String murl;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_detail);

		murl = getIntent().getStringExtra("url");

		final ProgressBar bar = (ProgressBar) findViewById(R.id.url_bar);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		web_detail = (WebView) findViewById(R.id.web_detail);
		// A missing extra skips the direct load, and the HTML page below still renders, with an
		// empty body.
		if (murl != null) {
			web_detail.loadUrl(murl);
		}
		iv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ActivityDetailActivity.this.finish();

			}
		});
		
		web_detail.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 电话、邮件等非网页链接交给对应的应用
				if (!url.startsWith("http:") && !url.startsWith("https:")) {
					// When no app matches, the exception is swallowed and the link still counts as
					// handled, so the WebView does not try to open it itself.
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
					}
					return true;
				}
				view.loadUrl(url);
				return true;
			}

			// 页面加载完成后才隐藏进度条
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				bar.setVisibility(View.GONE);
			}
		});

		String htmlData = "<!doctype html><html><head><style>*{margin:0;padding:0;font-size:14px;}img{border:0;width:100%}</style></head><body>";
		htmlData = htmlData + (murl == null ? "" : murl);
		// "&amp;" is decoded first, so a body holding "&amp;lt;" becomes "&lt;" here and then "<"
		// two lines down.
		htmlData = htmlData.replaceAll("&amp;", "&");
		htmlData = htmlData.replaceAll("&quot;", "\"");
		htmlData = htmlData.replaceAll("&lt;", "<");
		htmlData = htmlData.replaceAll("&gt;", ">");
		htmlData = htmlData + "</body></html>";

		web_detail.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8",
				null);

	}
	
}
