/*
 * A list row that swipes left to show a delete button. Inside a horizontal scroll view with its
 * scrollbar hidden, it places a screen-wide item layout and then a right-hand panel, so the panel
 * appears only after scrolling. Tapping the panel's delete text calls OnDelListener.onDel, which
 * carries no row data. Both children are built once, in initView from the constructor.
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

public class LeftSwipCollectHorizonView extends HorizontalScrollView {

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

    public LeftSwipCollectHorizonView(Context context) {
        super(context);
        initView(context);
    }

    public LeftSwipCollectHorizonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LeftSwipCollectHorizonView(Context context, AttributeSet attrs, int defStyle) {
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
        // Order matters: the main view goes in first so it sits at the left, and the delete panel
        // starts past the screen's right edge.
        bindMainView();
        bindRightView();
    }

    public void bindMainView() {
        // It is inflated with attachToRoot false, so the layout params set next take effect when
        // the view is added to the container.
        View view = LayoutInflater.from(this.context).inflate(R.layout.adapter_mycollect_item, this, false);
        // Using the phone width makes the item fill the screen, which keeps the delete panel
        // hidden at scroll position zero.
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
                // With no listener set, the tap does nothing.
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
