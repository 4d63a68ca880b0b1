/*
 * Shows four guide pages in a ViewPager, each a GuideStartFragment built from an image and a page
 * index. Only the last page is given a second drawable; the others pass -1 in that place. The
 * fragments are created once in onCreate and kept in a list, which the pager adapter serves by
 * position. onResume and onPause forward to the analytics agent.
 */
package com.bralazo.send.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.bralazo.send.R;
import com.bralazo.send.fragment.GuideStartFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {

	private ViewPager mViewPager;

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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		mViewPager = (ViewPager) findViewById(R.id.guide_vp);
		
		FragmentManager fm = getSupportFragmentManager();
		// Declared final so the anonymous adapter can read it; getCount is its size, which is 4.
		final List<Fragment> fragments = new ArrayList<Fragment>();
		GuideStartFragment fragment1 = GuideStartFragment.newsInstance(
				R.drawable.icon_guide_one, -1, -1, 0);
		fragments.add(fragment1);
		GuideStartFragment fragment2 = GuideStartFragment.newsInstance(
				R.drawable.icon_guide_two, -1, -1, 1);
		fragments.add(fragment2);
		GuideStartFragment fragment3 = GuideStartFragment.newsInstance(
				R.drawable.icon_guide_three, -1, -1, 2);
		fragments.add(fragment3);
		GuideStartFragment fragment4 = GuideStartFragment.newsInstance(
				R.drawable.icon_guide_four, -1, R.drawable.icon_guide_ok, 3);
		fragments.add(fragment4);
		// getItem hands back the instances already built instead of creating a fresh fragment for
		// each position.
		mViewPager.setAdapter(new FragmentStatePagerAdapter(fm) {

			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
		});
	}
}
