/*
 * Base for the app's fragments: it shares the message code CODE and keeps the logged-in user as
 * Gson JSON in the cache under app_userinfo.
 */
package com.bralazo.send.fragment;

import android.support.v4.app.Fragment;

import com.google.gson.Gson;
import com.bralazo.send.entity.UserInfoEntity;
import com.bralazo.send.util.CacheUtils;
import com.bralazo.send.util.StringUtil;

public abstract class BaseFragment extends Fragment{

    public static final int CODE = 1000;

    /**
     * Returns null when nothing is cached, so callers treat null as logged out.
     */
    public UserInfoEntity getUserInfo(){

        String userInfo = CacheUtils.getCacheString("app_userinfo",getActivity());

        if(StringUtil.isEmpty(userInfo)){
            return null;
        }

        return new Gson().fromJson(userInfo, UserInfoEntity.class);
    }

    public void saveUserInfo(UserInfoEntity entity){

        String json = new Gson().toJson(entity);

        if(!StringUtil.isEmpty(json)){
            saveUserInfo(json);
        }
    }

    public void saveUserInfo(String json){
        CacheUtils.saveCacheString("app_userinfo",json,getActivity());
    }
}
