/*
 * ViewPager that lets a nested ViewPager take horizontal drags while that pager still has a page
 * to move to. Its touch interception and click handling can be switched off through setScrollable.
 */
package com.bralazo.send.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 功能 基于viewpager的防止滑动冲突的控件
 */
public class CustomViewPager extends ViewPager {
    // 是否可以滑动
    private boolean isScrollable = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomViewPager(Context context) {
        super(context);
    }

    /**
     * parent每次处理触摸事件是调用此方法,判断是否可以处理
     */
    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        boolean result = false;
        // For a nested pager, this reports whether that pager can move. A true result makes this
        // outer pager leave the drag to it.
        if (v != this && v instanceof ViewPager) {
            // 如果不是自己，并且是ViewPager类型,说明存在滑动冲突，重写冲突的那个Viewpager的父控件的canScroll判断
            ViewPager viewPager = (ViewPager) v;
            // 总共的页数
            int totalCount = viewPager.getAdapter().getCount();
            // 如果是往左滑动 0 是没有页数的
            if (dx > 0) {
                // 不是第一页，就有动作
                if (viewPager.getCurrentItem() != 0) {
                    // Positive dx asks about moving back toward earlier pages, and only page 0
                    // cannot go back.
                    result = true;
                }
            } else {
                // 最后一页不能再往后移动了
                if (viewPager.getCurrentItem() + 1 < totalCount) {
                    // Otherwise it asks about moving forward: with 3 pages, items 0 and 1 can
                    // advance and item 2 cannot.
                    result = true;
                }
            }

        } else {
                result = super.canScroll(v, checkV, dx, x, y);
        }

        return result;
    }


    @Override
    public boolean performClick() {
        // While disabled, this reports false without running any click handling.
        if (!isScrollable) {
            return false;
        } else {
            return super.performClick();
        }
    }

    /**
     * 是否可以拦截触摸事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent evt) {
        // Returning false keeps the pager from taking touch streams away from its children.
        if (!isScrollable) {
            return false;
        } else {
            return super.onInterceptTouchEvent(evt);
        }
    }

    public boolean isScrollable() {
        return isScrollable;
    }

    public void setScrollable(boolean isScrollable) {
        this.isScrollable = isScrollable;
    }


}
