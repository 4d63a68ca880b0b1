/*
 * Quantity stepper with a minus area, a plus area and a text showing the count. Clicks move
 * currCount down to no lower than 1 and up to no higher than maxCount. Each accepted step updates
 * the text and notifies the optional OnCountListener. A plus press at the limit shows a
 * stock-shortage toast instead. initData sets the starting count and the limit.
 */
package com.bralazo.send.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralazo.send.R;
import com.bralazo.send.util.ToastUtils;

public class CountView extends LinearLayout {

	private RelativeLayout mRlRemove;
	private RelativeLayout mRlAdd;
	private TextView mTvTitle;
	private OnCountListener countListener;
	/**
	 * Both start at 0, so plus only shows the toast until initData supplies a limit of at least 1.
	 */
	private int currCount = 0;
	private int maxCount = 0;

	public CountView(Context context) {
		super(context);
		initView(context);
	}

	public CountView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public OnCountListener getCountListener() {
		return countListener;
	}

	public void setCountListener(OnCountListener countListener) {
		this.countListener = countListener;
	}

	/**
	 * Resets both fields but not the displayed text.
	 */
	public void clear() {
		currCount = 0;
		maxCount = 0;
	}

	private void initView(Context context) {
		// 初始化一个view
		inflate(getContext(), R.layout.view_count, this);

		if (isInEditMode()) {
			return;
		}
		// 加载组件
		mRlRemove = (RelativeLayout) findViewById(R.id.count_remove);
		mRlAdd = (RelativeLayout) findViewById(R.id.count_add);
		mTvTitle = (TextView) findViewById(R.id.count_title);

		if (isInEditMode()) {
			return;
		}
		/* 设置默认点击监听事件 */
		mRlRemove.setOnClickListener(new OnClickListener() { // 减少按钮监听
			@Override
			public void onClick(View v) {
				System.out.println("maxCount:"+maxCount);

				// Stops at 1: from 2 a click goes to 1, and from 1 nothing happens and no event
				// fires.
				if (currCount > 1) {
					currCount -= 1;
					setCurrText(currCount);
					if (countListener != null) {
						countListener.onCount(currCount);
					}
				}
			}
		});

		mRlAdd.setOnClickListener(new OnClickListener() { // 增加按钮监听
			@Override
			public void onClick(View v) {
				System.out.println("maxCount:"+maxCount);

				// With maxCount 5 and a count of 5, the click is refused and the toast shows.
				if(currCount<maxCount){
					currCount += 1;
					setCurrText(currCount);
					if (countListener != null) {
						countListener.onCount(currCount);
					}
				}else{
					ToastUtils.show(getContext(), "库存不足");
				}
			}
		});
	}
    
	public void initData(int count,int limit) {
		this.currCount = count;
		// A limit below 1 leaves the previous maxCount in place, which is 0 after clear().
		if(limit>=1){
			maxCount = limit;
		}
		// The text is updated but the listener is not called, so setup does not fire onCount.
		setCurrText(count);
	}

	public void setCurrText(int count){
			mTvTitle.setText(String.valueOf(count));
		}

	public int getCount() {
		return currCount;
	}

	public interface OnCountListener {
		public void onCount(int count);
	}

}
