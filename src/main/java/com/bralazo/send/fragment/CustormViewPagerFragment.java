/*
 * Wraps a CustomViewPager with a loading bar that stays visible until an adapter is installed.
 * setAdapter installs the adapter and hides the bar in one step. The views are bound in
 * onCreateView, so these setters only work after it has run.
 */
package com.bralazo.send.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.bralazo.send.R;
import com.bralazo.send.view.CustomViewPager;

/**水平滑动组件容器Fragment
 */
public class CustormViewPagerFragment extends BaseFragment {

    private CustomViewPager mCviewPagerContent;
    private ProgressBar mProBar;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_custorm_viewpager, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mCviewPagerContent = (CustomViewPager) view.findViewById(R.id.fragment_custorm_viewpager_content);
        mProBar = (ProgressBar) view.findViewById(R.id.fragment_custorm_viewpager_loadingbar);
    }

    /**
     * Passing true hides the bar and false shows it.
     */
    public void setProgressBarVisiable(boolean isHide) {
        mProBar.setVisibility(isHide?View.GONE:View.VISIBLE);
    }

    public void setAdapter(FragmentStatePagerAdapter adapter) {
        mCviewPagerContent.setAdapter(adapter);
        setProgressBarVisiable(true);
    }

    public void setOnViewPagerChangeListener(ViewPager.OnPageChangeListener listener) {
        // ViewPager keeps a single listener through this setter, so each call replaces the
        // previous one.
        mCviewPagerContent.setOnPageChangeListener(listener);
    }
}
