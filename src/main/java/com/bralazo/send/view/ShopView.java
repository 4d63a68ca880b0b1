/*
 * A selectable product row with a checkbox, image, title, price, struck-through old price,
 * discount label and a CountView quantity stepper, each filled through its own setter. Tapping the
 * row reports the opposite of the checkbox state, and tapping the checkbox reports its new state,
 * both through OnItemCheckListener. Once setCountListener has bound a shop id, each stepper change
 * posts the id and count. The reply reaches handler, which parses it into a BaseEntity, shows a
 * toast and on success reports a check of true.
 */
package com.bralazo.send.view;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.bralazo.send.R;
import com.bralazo.send.entity.BaseEntity;
import com.bralazo.send.util.HttpUtil;
import com.bralazo.send.util.StringUtil;
import com.bralazo.send.util.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ShopView extends LinearLayout {
    
    private CheckBox mCbCheck;
    private ImageView mIvIcon;
    private TextView mTvTitle;
    private TextView mTvMoney;
    private TextView mTvOldPrice;
    private DiscountView mDisCount;
    private CountView mCvCount;
    
    /**
     * Kept only so getMoney returns the last price passed to setMoney; the displayed text is built
     * separately.
     */
    private double money;
    
    private OnItemCheckListener checkListener;
    
    public ShopView(Context context) {
        super(context);
        initView(context);
    }
    
    public ShopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public OnItemCheckListener getCheckListener() {
        return checkListener;
    }

    public void setCheckListener(OnItemCheckListener checkListener) {
        this.checkListener = checkListener;
    }

    private void initView(Context context) {
        inflate(context, R.layout.view_shop, this);
        mCbCheck = (CheckBox) findViewById(R.id.view_shop_check);
        mIvIcon = (ImageView) findViewById(R.id.view_shop_icon);
        mTvTitle = (TextView) findViewById(R.id.view_shop_title);
        mTvMoney = (TextView) findViewById(R.id.view_shop_money);
        mTvOldPrice = (TextView) findViewById(R.id.view_shop_old_price);
        mDisCount = (DiscountView) findViewById(R.id.view_shop_discount);
        mCvCount = (CountView) findViewById(R.id.view_shop_count);
        
        setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                if(checkListener != null){
                    // A row tap does not toggle the checkbox itself, so the opposite of its
                    // current state is reported and the listener decides whether to call
                    // setSelect.
                    checkListener.onItemCheck(!mCbCheck.isChecked());
                }
            }
        });
        mCbCheck.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                if(checkListener != null){
                    // The checkbox has already toggled itself when this runs, so isChecked gives
                    // the new state.
                    checkListener.onItemCheck(mCbCheck.isChecked());
                }
            }
        });
    }
    
    public void setCountVisable(int visibility) {
        mCvCount.setVisibility(visibility);
    }
    
    public interface OnItemCheckListener {
        void onItemCheck(boolean isCheck);
    }
    
    /**
     * The id is captured by the listener. Each count change posts shop.id and shop.num as
     * key/value pairs, passing handler and CODE so the reply can be matched by msg.what.
     */
    public void setCountListener(final String id) {
        mCvCount.setCountListener(new CountView.OnCountListener() {
            
            @Override
            public void onCount(int count) {
                HttpUtil.doPost(getContext(), "https://203.0.113.10/kls/in/shop!numchange", CODE, handler,
                        "shop.id", id, "shop.num", count + "");
            }
        });
    }
    
    /**
     * Must equal the what value tested in handleMessage.
     */
    private static final int CODE = 1000;
    
    /**
     * A Handler built without a looper uses the looper of the thread that constructs this view, so
     * toasts and listener calls run on that thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what == CODE){
                // String.valueOf turns a null obj into the text null. That text is not empty, and
                // Gson parses it to null, so it ends in the failure toast.
                String json = String.valueOf(msg.obj);
                if(StringUtil.isEmpty(json)){
                    ToastUtils.show(getContext(), "修改失败!");
                }else{
                    // 解析json
                    BaseEntity obj = null;
                    try {
                        obj = new Gson().fromJson(json, BaseEntity.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    // Only code 1 counts as success. Unparseable JSON leaves obj null and reaches
                    // the failure toast.
                    if(obj != null && obj.getCode() == 1){
                        ToastUtils.show(getContext(), obj.getMsg());
                        if(checkListener != null){
                            // Success is reported through the same callback a checkbox tap uses,
                            // with true.
                            checkListener.onItemCheck(true);
                        }
                    }else{
                        ToastUtils.show(getContext(), "修改失败!");
                    }
                }
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });
    
    public void setSelect(boolean isCheck) {
        mCbCheck.setChecked(isCheck);
    }
    
    public boolean getSelect() {
        return mCbCheck.isChecked();
    }
    
    public void setImageUrl(String url) {
        ImageLoader.getInstance().displayImage(url, mIvIcon);
    }
    
    public void setTitle(String title) {
        mTvTitle.setText(title);
    }
    
    public void setDiscount(String discount) {
        // The suffix is appended to whatever text is passed; nothing is formatted or checked.
        mDisCount.setText(discount + "折");
    }
    
    public void setMoney(double money) {
        this.money = money;
        // Java's default double text is used as is: 12.5 shows as ￥12.5 and 12 shows as ￥12.0.
        mTvMoney.setText("￥" + money);
    }
    
    public void setOldPrice(double oldPrice) {
        // The strike-through flag is ORed into the existing paint flags, so other flags survive
        // repeated calls.
        mTvOldPrice.getPaint().setFlags(mTvOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        mTvOldPrice.setText("￥" + oldPrice);
    }
    
    public double getMoney() {
        return money;
    }
    
    /**
     * Passes the starting count and its maximum straight to the stepper.
     */
    public void setInitData(int curr, int max) {
        mCvCount.initData(curr, max);
    }
    
    public int getCount() {
        return mCvCount.getCount();
    }
}
