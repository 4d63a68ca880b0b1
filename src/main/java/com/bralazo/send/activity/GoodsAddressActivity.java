package com.bralazo.send.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bralazo.send.entity.GoodsAddressEntity;
import com.bralazo.send.fragment.GoodsAddressFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 收货地址列表
 */
public class GoodsAddressActivity extends SingleFragmentActivity {

    private boolean isSelect = false;
    public static final String EXTRA_DATA = "isSelect";
    public static final int RESULT = 11111;

    private GoodsAddressFragment fragment;

    @Override
    public Fragment getFragment() {
        setTitle("收货地址");
        // The extra defaults to false when the caller does not set it, which gives the fragment
        // non-select mode.
        isSelect = getIntent().getBooleanExtra(EXTRA_DATA, false);
        fragment = GoodsAddressFragment.instance(isSelect);
        fragment.setOnComplateListener(new GoodsAddressFragment.OnComplateListener() {
            @Override
            public void onComplate() {
                // The "新增" action is installed only after the fragment reports completion, so it
                // is absent until then.
                setHome("新增");
                setOnHomeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent it = new Intent(GoodsAddressActivity.this, AddAddressActivity.class);
                        it.putExtra("AddAddressActivity.data", new GoodsAddressEntity());
                        // Request code 100's result reaches the fragment only through the
                        // forwarding in onActivityResult.
                        startActivityForResult(it, 100);
                    }
                });
            }
        });
        return fragment;
    }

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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded to the fragment without calling super. The fragment is
        // assigned in getFragment, which must run before any result arrives.
        fragment.onActivityResult(requestCode, resultCode, data);
    }
}
