/*
 * A swipe-to-delete row for shop items: a horizontal scroll view with its scrollbar hidden holds a
 * container with a screen-wide main layout and, to its right, a delete panel that appears by
 * scrolling left. The ShopView inside the main layout is kept so callers can fill it through
 * getMainView. Tapping the delete text calls OnDelListener.onDel, which carries no position or
 * data.
 */
package com.bralazo.send.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralazo.send.R;
import com.bralazo.send.util.PhoneUtils;

public class LeftSwipHorizonView extends HorizontalScrollView {

    private Context context;
    private LinearLayout mLlContainer;
    private ShopView mainView;

    private OnDelListener onDelListener;

    public OnDelListener getOnDelListener() {
        return onDelListener;
    }

    public void setOnDelListener(OnDelListener onDelListener) {
        this.onDelListener = onDelListener;
    }

    public LeftSwipHorizonView(Context context) {
        super(context);
        initView(context);
    }

    public LeftSwipHorizonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LeftSwipHorizonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        setHorizontalScrollBarEnabled(false);// 隐藏滚动条
        this.context = context;
        mLlContainer = new LinearLayout(this.context);
        mLlContainer.setOrientation(LinearLayout.HORIZONTAL);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        mLlContainer.setLayoutParams(params);
        addView(mLlContainer);
        // Main view first and delete panel second, so the panel starts beyond the screen's right
        // edge.
        bindMainView();
        bindRightView();
    }

    public void bindMainView() {
        View view = LayoutInflater.from(this.context).inflate(R.layout.view_leftswip_main, this, false);
        // It is captured during construction, so getMainView returns the ShopView as soon as the
        // row exists.
        mainView = (ShopView) view.findViewById(R.id.main_shopview);
        // Sizing the main layout to the phone width is what hides the delete panel until the row
        // is scrolled.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(PhoneUtils.getInstance(this.context)
                .getPhoneWidth(), AbsListView.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        mLlContainer.addView(view);
    }

    public ShopView getMainView() {
        return mainView;
    }

    public void bindRightView() {
        View view = LayoutInflater.from(this.context).inflate(R.layout.view_swipe_right, this, false);
        TextView delView = (TextView) view.findViewById(R.id.swipe_right_del);
        delView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps are ignored while no listener is set.
                if (onDelListener != null) {
                    onDelListener.onDel();
                }
            }
        });
        mLlContainer.addView(view);
    }
    
    public interface OnDelListener {
        void onDel();
    }
}
