package com.bralazo.send.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;

import com.google.gson.Gson;
import com.bralazo.send.R;
import com.bralazo.send.entity.UserInfoEntity;
import com.bralazo.send.util.CacheUtils;
import com.bralazo.send.util.StringUtil;
import com.bralazo.send.view.AppNavigation;
import com.umeng.analytics.MobclickAgent;

/**
 * Base for screens that host one fragment under an AppNavigation bar; subclasses supply the
 * fragment through getFragment.
 */
public abstract class SingleFragmentActivity extends FragmentActivity {

	public static final int CODE = 1000;
	
	private AppNavigation navigation;
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Must run before setContentView, since window features can't be requested once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);   
        setContentView(R.layout.activity_single_fragment);
        
        navigation = (AppNavigation) findViewById(R.id.single_navigation);
        //添加 Fragment
        FragmentManager fm = getSupportFragmentManager();
        // After a restore the fragment manager has already re-added the fragment, but without the
        // title and listeners that getFragment sets; so getFragment runs on every create, and its
        // fragment takes the restored one's place and saved state (replace keeps one copy). A
        // restored fragment of another class, put there by the screen itself, stays.
        Fragment f = fm.findFragmentById(R.id.single_content);
        Fragment fresh = getFragment();
        if (f == null || f.getClass() == fresh.getClass()) {
            if (f != null) {
                fresh.setInitialSavedState(fm.saveFragmentInstanceState(f));
            }
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.single_content, fresh).commitAllowingStateLoss();
            if (f != null) {
                fm.executePendingTransactions();
            }
        }
    }
	
	/**
	 * Called on every create, a restore included.
	 */
	public abstract Fragment getFragment();
	
	/**
	 * 添加标题
	 */
	public void setTitle(String title) {
		navigation.setTitle(title);
	}
	
	/**
	 * 添加主页
	 */
	public void setHome(String home) {
		navigation.setHome(home);
	}
	
	public void setTitleDrawable(Drawable drawable) {
		navigation.setTitleDrawable(drawable);
	}

	public void setOnHomeListener(View.OnClickListener listener) {
		navigation.setOnHomeListener(listener);
	}

	/**
	 * 添加标题按钮
	 */
	public void setOnTitleListener(View.OnClickListener listener) {
		navigation.setOnTitleListener(listener);
	}
	
	/**
	 * Returns null when nothing is cached under "app_userinfo"; callers must handle a logged-out
	 * state.
	 */
	public UserInfoEntity getUserInfo() {
		
		String user = CacheUtils.getCacheString("app_userinfo", this);
		if (StringUtil.isEmpty(user)) {
			return null;
		} else {
			return new Gson().fromJson(user, UserInfoEntity.class);
		}
	}
	
	/**
	 * An empty JSON result is skipped so it never overwrites the stored user.
	 */
	public void saveUserInfo(UserInfoEntity userInfo) {
		String userJson = new Gson().toJson(userInfo);
		if(StringUtil.isEmpty(userJson)) {
			return;
		}
		saveUserInfo(userJson);
	}
	
	public void saveUserInfo(String userJson) {
		CacheUtils.saveCacheString("app_userinfo", userJson, this);
	}
}
