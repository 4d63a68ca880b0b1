/*
 * Image carousel built from a ViewPager with a page counter laid over its bottom right corner.
 * setData copies the list and installs a fresh adapter. In auto mode with two or more images it
 * posts the next Runnable, which turns one page and re-posts itself every four seconds. Detaching
 * from the window stops the timer and attaching again restarts it. Each page is an ImageView whose
 * taps go to the listener with the page position.
 */
package com.bralazo.send.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralazo.send.R;
import com.bralazo.send.entity.AdEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片轮播：一页一张图，右下角显示 "第几张/共几张"，可自动翻页；单击、双击报给监听。
 */
public class AdvertisementView extends FrameLayout {

	/**
	 * Delay in milliseconds between automatic page turns.
	 */
	private static final long AUTO_SWITCH_DURATION = 4000;

	private ViewPager pager;
	private TextView number;
	private List<AdEntity> data = new ArrayList<AdEntity>();
	private OnImageClickListener onImageClickListener;
	private boolean isAuto;
	/**
	 * Bound to the main looper, so next runs on the UI thread, where the pager may be changed.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public AdvertisementView(Context context) {
		super(context);
		init(context);
	}

	public AdvertisementView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		pager = new ViewPager(context);
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		number = new TextView(context);
		number.setTextColor(getResources().getColor(R.color.white));
		number.setPadding(12, 4, 12, 4);
		addView(number, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.RIGHT | Gravity.BOTTOM));
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Keeps the counter in step with swipes as well as with automatic turns.
				showNumber(position);
			}
		});
	}

	public int getDataCount() {
		return data.size();
	}

	/**
	 * @param manager 页面的 FragmentManager(各页是普通的 ImageView，用不到)
	 * @param list 图片
	 * @param start 开始显示的一页
	 * @param isAuto 是否自动翻页
	 */
	public void setData(FragmentManager manager, List<AdEntity> list, int start, boolean isAuto) {
		// Copied, so later changes to the caller's list do not change the pages behind the
		// adapter's back.
		data = new ArrayList<AdEntity>(list);
		pager.setAdapter(new ImageAdapter());
		pager.setCurrentItem(start);
		showNumber(start);
		this.isAuto = isAuto;
		// Drops any pending turn first, so calling setData again does not run two timers at once.
		handler.removeCallbacks(next);
		if (isAuto && data.size() > 1) {
			handler.postDelayed(next, AUTO_SWITCH_DURATION);
		}
	}

	private void showNumber(int position) {
		// Position 2 of 5 pages shows "3/5"; an empty list shows nothing.
		number.setText(data.isEmpty() ? "" : (position + 1) + "/" + data.size());
	}

	private Runnable next = new Runnable() {

		@Override
		public void run() {
			if (data.size() > 1) {
				// Wraps from the last page to the first; with 5 pages, item 4 goes to 0. With one
				// page or none, the Runnable stops without re-posting.
				pager.setCurrentItem((pager.getCurrentItem() + 1) % data.size());
				handler.postDelayed(this, AUTO_SWITCH_DURATION);
			}
		}
	};

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the timer so it does not keep turning pages of a view that is off screen.
		handler.removeCallbacks(next);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (isAuto && data.size() > 1) {
			// Removes first so a pending turn is not doubled when the view is attached again.
			handler.removeCallbacks(next);
			handler.postDelayed(next, AUTO_SWITCH_DURATION);
		}
	}

	public void setOnImageClickListener(OnImageClickListener onImageClickListener) {
		this.onImageClickListener = onImageClickListener;
	}

	public interface OnImageClickListener {
		void onDoubleClickItem(int position);

		void onClickItem(int position);
	}

	private class ImageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView image = new ImageView(getContext());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The placeholder drawable shows until the image loader sets the picture from the URL.
			image.setImageResource(R.drawable.main_ad_img);
			ImageLoader.getInstance().displayImage(data.get(position).getUrl(), image);
			final GestureDetector detector = new GestureDetector(getContext(),
					new GestureDetector.SimpleOnGestureListener() {

						@Override
						public boolean onDown(MotionEvent e) {
							// Claiming the down event lets the detector receive the rest of the
							// gesture; without it the taps would not be detected.
							return true;
						}

						@Override
						public boolean onSingleTapConfirmed(MotionEvent e) {
							if (onImageClickListener != null) {
								onImageClickListener.onClickItem(position);
							}
							return true;
						}

						@Override
						public boolean onDoubleTap(MotionEvent e) {
							if (onImageClickListener != null) {
								onImageClickListener.onDoubleClickItem(position);
							}
							return true;
						}
					});
			image.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return detector.onTouchEvent(event);
				}
			});
			container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages are removed when the pager drops them, and instantiateItem builds a new
			// ImageView each time a page comes back.
			container.removeView((View) object);
		}
	}
}
