package com.bralazo.send.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.bralazo.send.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择对话框：选好后把时间以 "yyyy年MM月dd日 HH:mm" 报给监听
 */
public class DateTimePickDialogUtil implements DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {

	private Activity activity;
	private AlertDialog dialog;
	private DatePicker datePicker;
	private TimePicker timePicker;
	private onSelectTimeListener onSelectTimeListener;

	public DateTimePickDialogUtil(Activity activity) {
		this.activity = activity;
	}

	public void setOnSelectTimeListener(onSelectTimeListener onSelectTimeListener) {
		this.onSelectTimeListener = onSelectTimeListener;
	}

	/**
	 * 弹出对话框，从当前时间开始选
	 */
	public void dateTimePicKDialog() {
		View view = activity.getLayoutInflater().inflate(R.layout.dialog_datetime, null);
		datePicker = (DatePicker) view.findViewById(R.id.datetime_date);
		timePicker = (TimePicker) view.findViewById(R.id.datetime_time);
		Calendar now = Calendar.getInstance();
		datePicker.init(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), this);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(now.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(now.get(Calendar.MINUTE));
		timePicker.setOnTimeChangedListener(this);
		dialog = new AlertDialog.Builder(activity)
				.setTitle(getTime())
				.setView(view)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface d, int which) {
						if (onSelectTimeListener != null) {
							onSelectTimeListener.onSelectTime(getTime());
						}
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	private String getTime() {
		Calendar c = Calendar.getInstance();
		c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
				timePicker.getCurrentHour(), timePicker.getCurrentMinute());
		return new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA).format(c.getTime());
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		if (dialog != null) {
			dialog.setTitle(getTime());
		}
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		if (dialog != null) {
			dialog.setTitle(getTime());
		}
	}

	public interface onSelectTimeListener {
		void onSelectTime(String time);
	}
}
