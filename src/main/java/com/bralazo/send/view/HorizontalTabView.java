/*
 * A horizontally scrolling tab strip fed by a TabViewAdapter. setAdapter rebuilds a single
 * horizontal LinearLayout holding one adapter view per position. All items share one click
 * listener, which turns the tapped view back into its index and reports it to OnItemClickListener.
 * Highlighting is separate: setCurrentItem keeps at most one item selected by tracking its
 * position in selected. The container and item list exist only after setAdapter has been called.
 */
package com.bralazo.send.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.bralazo.send.adapter.TabViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class HorizontalTabView extends HorizontalScrollView {

    private Context mContext;
    private LinearLayout mLlContainer;
    private TabViewAdapter mAdapter;
    private List<View> mChildItemList;
    private int selected = -1;// 记录当前选中项的位置

    public HorizontalTabView(Context context) {
        super(context);
        init(context);
    }

    public HorizontalTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HorizontalTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    private void init(Context context) {
        mContext = context;
    }

    /**
     * Width matches the scroll view and height wraps the tabs. FrameLayout params fit here because
     * HorizontalScrollView is a FrameLayout subclass.
     */
    private void initViews() {
        mLlContainer = new LinearLayout(mContext);
        mLlContainer.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        mLlContainer.setLayoutParams(params);
        addView(mLlContainer);
    }

    /**
     * @return the mAdapter
     */
    public TabViewAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * @param mAdapter
     *            the mAdapter to set
     */
    public void setAdapter(TabViewAdapter mAdapter) {
        // Each call puts a fresh container in place of the old one (a scroll view holds one
        // child), and no item of the new list is selected yet.
        removeAllViews();
        selected = -1;
        initViews();
        this.mAdapter = mAdapter;
        if (mAdapter != null) {
            this.mChildItemList = new ArrayList<View>();
            // getView receives the container as parent plus the position. Views are added in
            // position order, so an index in the list equals the adapter position.
            for (int i = 0; i < mAdapter.getCount(); i++) {
                View childView = mAdapter.getView(mLlContainer, i);
                childView.setOnClickListener(mViewClickListener);
                mChildItemList.add(childView);
                mLlContainer.addView(childView);
            }
        }
    }

    private OnClickListener mViewClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // The reported position is the tapped view's index in mChildItemList, which
                // follows adapter order.
                mListener.onItemClick(mChildItemList.indexOf(v));
            }
        }
    };
    
    public void setCurrentItem(int position) {
        // Reselecting the current position does nothing. Example: with selected 2 and position 4,
        // item 2 is cleared, item 4 is marked and 4 is stored. Starting from -1 there is nothing
        // to clear.
        if(position != selected){
            if(selected != -1){
                mChildItemList.get(selected).setSelected(false);
            }
            mChildItemList.get(position).setSelected(true);
            selected = position;
        }
    }
    
    public int getCurrIndex() {
        return selected;
    }
    
    /**
     * Changes only the stored index, not any view's selected state, so the next setCurrentItem
     * clears whichever item this index names.
     */
    public void setCuurindex(int position) {
        selected = position;
    }
    

    /**
     * Position must lie within the adapter's count, or the list lookup throws.
     */
    public View getItemView(int position) {
        return mChildItemList.get(position);
    }

    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
