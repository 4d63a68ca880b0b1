/*
 * Opens a shop's detail page from the shop data, title and id passed in the intent, and logs
 * analytics while it is in front. The fragment is shown only after it reports it is ready.
 */
package com.bralazo.send.activity;

import android.support.v4.app.Fragment;

import com.bralazo.send.entity.AreaShopListEntity;
import com.bralazo.send.fragment.ShopChildDetailFragment;
import com.umeng.analytics.MobclickAgent;

public class ShopChildDetailActivity extends SingleFragmentActivity
{
    
    /**
     * 商铺数据
     */
    public static final String EXTRA_DATA = "ShopChildDetailActivity.data";
    
    /**
     * 商铺名称
     */
    public static final String EXTRA_TITLE = "ShopChildDetailActivity.title";
    
    /**
     * 当前商铺id
     */
    public static final String EXTRA_ID = "ShopChildDetailActivity.id";
    
    /**
     * Read from the intent in getFragment and passed to the fragment once it is ready.
     */
    private AreaShopListEntity entity;
    
    private String title,id;
    
    /**
     * Held as a field so the completion listener can call back into the same fragment.
     */
    private ShopChildDetailFragment f;
    
    @Override
    protected void onResume()
    {
    	super.onResume();
    	MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause()
    {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }
    
    /**
     * Reads the intent extras and sets the screen title, then builds the fragment. Its completion
     * listener passes the shop data and id to display, so the data is shown only after the
     * fragment is ready.
     */
    @Override
    public Fragment getFragment()
    {
        entity = (AreaShopListEntity)getIntent().getSerializableExtra(
                EXTRA_DATA);
        title = getIntent().getStringExtra(EXTRA_TITLE);
        id = getIntent().getStringExtra(EXTRA_ID);
        System.out.println("商铺名称："+title);
        setTitle(title);
        f = new ShopChildDetailFragment();
        f.setOnComplateListener(new ShopChildDetailFragment.OnComplateListener()
        {
            
            @Override
            public void onComplate()
            {
                f.display(entity,id);
            }
        });
        return f;
    }
}
