/*
 * Shows a swipeable set of images, one fragment per URL, with a "current/total" counter, and
 * passes single and double taps on to a listener. init must run first: it inflates the layout,
 * finds the pager and counter, and binds a PageIndicatorAdapter built on the activity's support
 * FragmentManager. reset swaps in a new URL array and a new adapter but reuses the views that init
 * found. The adapter reads mImageUrls, resetCount and mListener from the enclosing view each time
 * it is called, and onPageSelected keeps selectedImage and the counter in step with swiping.
 */
package com.bralazo.send.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralazo.send.R;
import com.bralazo.send.fragment.SimpleImageFragment;

public class SimpleImageRunnerView extends RelativeLayout implements
       ViewPager.OnPageChangeListener{

	public static final int DEFAULT_AUTO_SWITCH_DURATION = 4000;
	
	private ViewPager mViewPager;
	private PageIndicatorAdapter mAdapter;
	private String[] mImageUrls;
	private int selectedImage;
	private OnImageClickListener mListener;
	private TextView mTvAtlasNumber;
	private FrameLayout mainLayout;
	/** How many times reset has replaced the URLs; part of each page's id. */
	private int resetCount;

	/**
	 * Whether the view is in automatic mode; the atlas number is only updated when it is not.
	 */
	private boolean isAutoMode;

	public SimpleImageRunnerView(Context context) {
		super(context);
	}

	public SimpleImageRunnerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SimpleImageRunnerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Stretches the inflated layout to fill this view, attaches it, then looks up the pager and
	 * counter inside it.
	 */
	protected void setupBasicView(ViewGroup mainLayout, boolean isAuto) {
		RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		mainLayout.setLayoutParams(mainLayoutParams);
		this.addView(mainLayout);

		mViewPager = (ViewPager) mainLayout
				.findViewById(R.id.image_runner_vp_page);

		mTvAtlasNumber = (TextView) mainLayout
				.findViewById(R.id.image_runner_tv_atlas_number);
	}

	/**
	 * imageUrls must not be null, because the adapter's page count is its length.
	 */
	public void init(ActionBarActivity context, String[] imageUrls) {
		selectedImage = 0;
		this.mImageUrls = imageUrls;

		// Inflated without attaching, so that setupBasicView can give it fill-parent params before
		// adding it.
		mainLayout = (FrameLayout) LayoutInflater.from(context)
				.inflate(R.layout.layout_simple_image_runner, this, false);
		setupBasicView(mainLayout, isAutoMode);
		mAdapter = new PageIndicatorAdapter(context.getSupportFragmentManager());
		mViewPager.setAdapter(this.mAdapter);
		mViewPager.setOnPageChangeListener(this);

		mTvAtlasNumber.setVisibility(VISIBLE);
		setAtlasNumber(selectedImage);
	}

	public void reset(ActionBarActivity context, String[] imageUrls,
			boolean isAuto) {
		selectedImage = 0;
		this.mImageUrls = imageUrls;
		// Each reset bumps the value that forms the upper half of every page id.
		resetCount++;

		// A fresh adapter makes the pager rebuild its pages from the new URL array; the new page
		// ids keep it from reusing the fragments of the old URLs.
		mAdapter = new PageIndicatorAdapter(context.getSupportFragmentManager());
		mViewPager.setAdapter(this.mAdapter);
		setAtlasNumber(selectedImage);
	}

	public String[] getImageUrls() {
		return mImageUrls;
	}

	/**
	 * Writes the one-based position over the page count. For example, index 0 with five URLs shows
	 * "1/5". It does nothing while the counter view has not been found yet.
	 */
	protected void setAtlasNumber(int index) {
		if (mTvAtlasNumber != null) {
			StringBuilder builder = new StringBuilder();
			builder.append(index + 1).append("/")
					.append(mAdapter.getCount());

			mTvAtlasNumber.setText(builder.toString());
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		mViewPager.setCurrentItem(position);
		selectedImage = position;
		if (!isAutoMode) {
			setAtlasNumber(selectedImage);
		}
	}

	public void setOnImageClickListener(OnImageClickListener listener) {
		this.mListener = listener;
	}

	/** Event listener callback interface */
	public interface OnImageClickListener {
		/** Click a picture */
		public void onClickItem(int position);
		
		/** Double - click a picture */
		public void onDoubleClickItem(int position);
	}
	
	protected class PageIndicatorAdapter extends FragmentPagerAdapter {

		public PageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		@Override
		public Fragment getItem(int position) {
			// Copied into a final local so the click callbacks below report the page they were
			// created for.
			final int fragmentIndex = position;
			SimpleImageFragment fragment = new SimpleImageFragment();
			Bundle bundle = new Bundle();
			bundle.putString("ARGUMENT_IMAGE_URL",
					mImageUrls[position]);
			fragment.setArguments(bundle);
			fragment.setImageClickCallback(new SimpleImageFragment.ImageClickCallback() {
				
				@Override
				public void onSingleClick() {
					// The listener is read when the tap happens, so one set after the page was
					// built is still used; with none set, the tap is ignored.
					if (mListener != null) {
						mListener.onClickItem(fragmentIndex);
					}
				}
				
				@Override
				public void onDoubleClick() {
					if (mListener != null) {
						mListener.onDoubleClickItem(fragmentIndex);
					}
				}
			});
			return fragment;
		}

		@Override
		public long getItemId(int position) {
			// The cast comes before the shift so that resetCount lands in the upper 32 bits. For
			// example, resetCount 2 and position 3 give 8589934595. Shifting an int by 32 would
			// leave it unchanged, so ids from different resets would collide.
			return ((long) resetCount << 32) + position;
		}

		@Override
		public int getCount() {
			return mImageUrls.length;
		}

	}

}
