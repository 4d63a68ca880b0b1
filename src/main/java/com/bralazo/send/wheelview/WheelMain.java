/*
 * Date picker that wires up three WheelViews found in the given view; initDateTimePicker must run
 * before getTime. The day wheel's adapter is rebuilt from the year and month wheels whenever
 * either one changes, and getTime turns the three current indexes back into a date string.
 */
package com.bralazo.send.wheelview;

import android.view.View;

import com.bralazo.send.R;

import java.util.Calendar;

/**
 * 年、月、日三个滚轮组成的日期选择
 */
public class WheelMain {

	private static final int START_YEAR = 1900;
	private static final int END_YEAR = 2100;

	private final View view;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	/** 屏幕高度，决定滚轮的字号 */
	public int screenheight;

	public WheelMain(View view) {
		this.view = view;
	}

	/**
	 * @param month 从0开始，同 Calendar.MONTH
	 */
	public void initDateTimePicker(int year, int month, int day) {
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_day = (WheelView) view.findViewById(R.id.day);

		// 201 years; the item index is the year minus 1900, so year 2000 is index 100.
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		wv_year.setCyclic(true);
		wv_year.setLabel("年");
		wv_year.setCurrentItem(year - START_YEAR);

		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		wv_month.setCurrentItem(month);

		wv_day.setCyclic(true);
		wv_day.setLabel("日");
		// Must come after year and month are set, because it reads them, and before the day is
		// set, because setCurrentItem does nothing while the wheel has no adapter.
		updateDays();
		wv_day.setCurrentItem(day - 1);

		OnWheelChangedListener dayRange = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		wv_year.addChangingListener(dayRange);
		wv_month.addChangingListener(dayRange);

		// screenheight must be set before this call. Integer division applies, so 1920 gives 19 ×
		// 3 = 57, and 0 gives the minimum of 12.
		int textSize = Math.max(12, screenheight / 100 * 3);
		wv_year.setTextSize(textSize);
		wv_month.setTextSize(textSize);
		wv_day.setTextSize(textSize);
	}

	/** 日的范围随年、月变化 */
	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(START_YEAR + wv_year.getCurrentItem(), wv_month.getCurrentItem(), 1);
		int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		wv_day.setAdapter(new NumericWheelAdapter(1, days));
		// Setting a new adapter keeps the old index, so day 31 in a 30-day month is clamped to
		// index 29.
		if (wv_day.getCurrentItem() >= days) {
			wv_day.setCurrentItem(days - 1);
		}
	}

	/**
	 * @return yyyy-MM-dd
	 */
	public String getTime() {
		return String.format("%04d-%02d-%02d", START_YEAR + wv_year.getCurrentItem(),
				wv_month.getCurrentItem() + 1, wv_day.getCurrentItem() + 1);
	}
}
