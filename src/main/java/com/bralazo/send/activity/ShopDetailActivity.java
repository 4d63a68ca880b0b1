/*
 * Shows a shop's goods list in a fragment, using the id, title, shop data and initial selection
 * from the intent. When the fragment reports it is ready, it loads the goods for the shop id.
 * Tapping the title, which has a shop icon, opens the shop detail screen with the same data. The
 * activity closes when a child returns request 12345 with result 54321.
 */
package com.bralazo.send.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bralazo.send.R;
import com.bralazo.send.entity.AreaShopListEntity;
import com.bralazo.send.fragment.ShopGoodListFragment;
import com.umeng.analytics.MobclickAgent;

public class ShopDetailActivity extends SingleFragmentActivity
{
    
    /**
     * 商铺数据
     */
    public static final String EXTRA_DATA = "ShopDetailActivity.data";
    
    /**
     * 商铺名称
     */
    public static final String EXTRA_TITLE = "ShopDetailActivity.title";
    
    /**
     * 当前商铺id
     */
    public static final String EXTRA_ID = "ShopDetailActivity.id";
    
    /**
     * 默认选择的商铺
     */
    public static final String EXTRA_SELECT = "ShopDetailActivity.select";
    
    private AreaShopListEntity entity;
    
    private String title,id;
    
    /**
     * Initial selection passed to the fragment; 0 when the extra is missing.
     */
    private int select;
    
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
     * Reads every extra before building the fragment, since the title, selection and id are all
     * handed to it.
     */
    @Override
    public Fragment getFragment()
    {
        id = getIntent().getStringExtra(EXTRA_ID);
    	title = getIntent().getStringExtra(EXTRA_TITLE);
        select = getIntent().getIntExtra(EXTRA_SELECT, 0);
        entity = (AreaShopListEntity)getIntent().getSerializableExtra(
                EXTRA_DATA);
        setTitle(title);
        final ShopGoodListFragment f = new ShopGoodListFragment();
        f.setTitle(title);
        f.setSelect(select);
        Drawable drawable = getResources().getDrawable(R.drawable.main_select_shop_icon);        
        setTitleDrawable(drawable);
        // Goods are loaded only after the fragment signals it is ready, and setSong is given "20"
        // at the same point.
        f.setOnComplateListener(new ShopGoodListFragment.OnComplateListener()
        {
            
            @Override
            public void onComplate()
            {
                f.loadData(id);
                f.setSong("20");
            }
        });
        // Sends the same shop data, title and id on to the detail screen under its own extra keys.
        setOnTitleListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent it=new Intent(ShopDetailActivity.this, ShopChildDetailActivity.class);
                it.putExtra(ShopChildDetailActivity.EXTRA_DATA, entity);
                it.putExtra(ShopChildDetailActivity.EXTRA_TITLE, title);
                it.putExtra(ShopChildDetailActivity.EXTRA_ID, id);
                startActivity(it);
            }
        });
        return f;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match for the screen to close; any other result leaves it open.
        if(requestCode==12345&&resultCode==54321){
            System.out.println("商铺商品列表:"+requestCode+"----->"+resultCode);
            finish();
        }
    }
}
