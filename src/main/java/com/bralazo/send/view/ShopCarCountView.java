/*
 * A minus/number/plus stepper for one shopping-cart entry, built from the same layout as the goods
 * stepper. initData stores the cart entity and shows its count. The click handlers step that count
 * between zero and the entry's commodity number. An accepted step updates the number on screen,
 * stores the new count in the entity and passes the entity, the direction and the tapped view to
 * OnShopCarCountListener. initData must come before any tap, because both handlers read the stored
 * entity.
 */
package com.bralazo.send.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralazo.send.R;
import com.bralazo.send.entity.ShopCarEntity;
import com.bralazo.send.util.ToastUtils;

public class ShopCarCountView extends LinearLayout {
    
    private RelativeLayout mRlRemove, mRlAdd;
    private TextView mTvTitle;
    
    private OnShopCarCountListener onShopCarCountListener;
    
    public OnShopCarCountListener getOnShopCarCountListener() {
        return onShopCarCountListener;
    }

    public void setOnShopCarCountListener(
            OnShopCarCountListener onShopCarCountListener) {
        this.onShopCarCountListener = onShopCarCountListener;
    }

    public ShopCarCountView(Context context) {
        super(context);
        initView(context);
    }

    public ShopCarCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    
    // 购物车实体对象
    private ShopCarEntity shopCar;

    private void initView(Context context) {
        // Only the minus, number and plus views are looked up; this stepper has no stock-out
        // display.
        inflate(getContext(), R.layout.view_goods_count, this);
        mRlRemove = (RelativeLayout) findViewById(R.id.count_remove);
        mRlAdd = (RelativeLayout) findViewById(R.id.count_add);
        mTvTitle = (TextView) findViewById(R.id.count_title);
        // Click wiring is skipped in layout-editor previews.
        if(isInEditMode()){
            return;
        }
        mRlRemove.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                int curCount = shopCar.getCurCount();
                // A tap at zero is ignored. From 1 the count drops to 0, and showOrHide hides
                // minus and number, leaving only plus.
                if(curCount >0){
                    curCount--;
                    setCurrText(curCount);
                    if(onShopCarCountListener !=null){
                        shopCar.setCurCount(curCount);
                        onShopCarCountListener.onCount(shopCar, false, v);
                    }
                }
            }
        });
        mRlAdd.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                int curCount = shopCar.getCurCount();
                // getCommoditynum is the upper bound. With 5 the count can rise from 0 to 5, and
                // the sixth tap shows the out-of-stock toast.
                int maxCount = shopCar.getCommoditynum();
                Integer isLimit = shopCar.getIsLimit();
                // isLimit为1时限购1件，limitType决定提示：1为每天，2为每单，其他为通用限购提示
                if(isLimit !=null && 1 == isLimit && 1 == curCount){
                    // Reached only when the entry is limited and the count is exactly 1, so it
                    // stops the step to 2. A null type is read as 0.
                    int limitType = shopCar.getLimitType()==null?0:shopCar.getLimitType();
                    String msg = "";
                    switch (limitType) {
                    case 1:
                        msg = "每天限购1份";
                        break;
                    case 2:
                        msg = "每单限购1份";
                        break;
                    default:
                        msg = "此商品限购";
                        break;
                    }
                    ToastUtils.show(getContext(), msg);
                } else if (curCount < maxCount) {
                    curCount++;
                    setCurrText(curCount);
                    if (onShopCarCountListener != null) {
                        shopCar.setCurCount(curCount);
                        onShopCarCountListener.onCount(shopCar, true, v);
                    }
                } else {
                    ToastUtils.show(getContext(), "库存不足");
                }
            }
        });
    }
    
    /**
     * Unlike the goods stepper, this never hides the plus button, whatever the commodity number.
     */
    public void initData(ShopCarEntity shopCar) {
        this.shopCar = shopCar;
        int count = shopCar.getCurCount();
        showOrHide(count);
        setCurrText(count);
    }
    
    public void setCurrText(int count) {
        mTvTitle.setText(String.valueOf(count));
        showOrHide(count);
    }
    
    /**
     * Counts below 1 make minus and number INVISIBLE, which keeps their space so plus stays in
     * place; a count of 1 or more shows both.
     */
    private void showOrHide(int count) {
        if (1 > count) {
            mRlRemove.setVisibility(View.INVISIBLE);
            mTvTitle.setVisibility(View.INVISIBLE);
        } else {
            mRlRemove.setVisibility(View.VISIBLE);
            mTvTitle.setVisibility(View.VISIBLE);
        }
    }
    
    public interface OnShopCarCountListener {
        void onCount(ShopCarEntity shopCar, boolean add, View v);
    }
}
