/*
 * Shows a web page in a WebView with JavaScript, DOM storage, database and app caching turned on,
 * plus share and invite buttons. onResume decides which page loads. A logged-in user gets a page
 * built from their cached id, and anyone else gets the URL passed to instance. Links with an http
 * or https scheme stay inside the WebView, and other schemes go to an external activity. Both
 * buttons send a logged-out user to LoginActivity instead.
 */
package com.bralazo.send.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.bralazo.send.R;
import com.bralazo.send.activity.InviteFriendsActivity;
import com.bralazo.send.activity.LoginActivity;
import com.bralazo.send.util.UMShareUtils;

public class BribeFragment extends BaseFragment{

    public final static String EXTRA_URL = "\t";

    private final static String APP_CACAHE_DIRNAME = "/webcache";

    private String mUrl = "";


    private WebView webView;

    public static BribeFragment instance(String url){

        Bundle bundle = new Bundle();

        bundle.putString(EXTRA_URL, url);

        BribeFragment f = new BribeFragment();

        f.setArguments(bundle);

        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // mUrl is null if no url was put in the arguments; it is only loaded when no user is
        // cached.
        mUrl = getArguments().getString(EXTRA_URL);
    }

    @Override
    public void onResume() {
        // Runs on every return to the fragment, so the page reloads each time, and a user coming
        // back from LoginActivity gets the per-user page. webView is already set because
        // onCreateView runs before onResume.
        super.onResume();

        if(getUserInfo() != null){
            webView.loadUrl("https://203.0.113.10/kls/general!info?export=2&id="+getUserInfo().getId());

            Log.i("iii","url:"+"https://203.0.113.10/kls/general!info?export=2&id="+getUserInfo().getId());
        }else{
            webView.loadUrl(mUrl);
            Log.i("iii"," no login:"+mUrl);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){

        View view = inflater.inflate(R.layout.fragment_bribe, container, false);

        final ProgressBar bar = (ProgressBar) view.findViewById(R.id.url_bar);

        webView = (WebView) view.findViewById(R.id.url_web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);//提高渲染的优先级
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);//设置 缓存模式
        // 开启 DOM storage API 功能
        webView.getSettings().setDomStorageEnabled(true);
        // 开启 database storage API 功能
        webView.getSettings().setDatabaseEnabled(true);
        // The database and the application cache share one folder under the app's private files
        // directory.
        String cacheDirPath = getActivity().getFilesDir().getAbsolutePath()+ APP_CACAHE_DIRNAME;
        // 设置数据库和 Application Caches 缓存目录
        webView.getSettings().setDatabasePath(cacheDirPath);
        webView.getSettings().setAppCachePath(cacheDirPath);
        // 开启 Application Caches 功能
        webView.getSettings().setAppCacheEnabled(true);

        webView.setWebChromeClient(new WebChromeClient());

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading every web link in this same WebView keeps navigation inside the fragment
                // instead of handing it to an external browser; phone, mail and other links go to
                // the app that handles them.
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    try {
                        // A scheme with no app to handle it raises ActivityNotFoundException,
                        // which is swallowed; returning true still keeps the WebView from trying
                        // to load it.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                    }
                    return true;
                }
                view.loadUrl(url);

                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The bar is hidden when the page finishes loading.
                bar.setVisibility(View.GONE);
            }
        });

        //分享
        view.findViewById(R.id.bribe_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The shared link needs the user id, so without a cached user the login screen
                // opens instead.
                if(getUserInfo() != null){

                    String url = "https://203.0.113.10/kls/general!info?export=2&id=" + getUserInfo().getId();

                    UMShareUtils share = new UMShareUtils(getActivity(),"快乐送，送快乐！",url,"水果蔬菜最佳选择！");

                    share.shareOper();
                }else{
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        });
        //邀请好友
        view.findViewById(R.id.navigation_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Inviting friends also requires login; otherwise the login screen opens.
                if(getUserInfo() != null){
                    startActivity(new Intent(getActivity(), InviteFriendsActivity.class));
                }else{
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        });
        return view;
    }
}
