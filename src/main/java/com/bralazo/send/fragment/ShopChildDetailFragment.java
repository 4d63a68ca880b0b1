/*
 * Shows one shop's details: brief, phone, sales count, minimum order price, rating, opening hours
 * with an open or closed status, and an image. onCreateView only binds the views and fires
 * onComplate. The host then calls display with an entity and a shop id, which fills the views and
 * replaces the phone and review click handlers. Each display call reads the current time afresh,
 * so the status reflects the moment of that call, not of later viewing.
 */
package com.bralazo.send.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bralazo.send.R;
import com.bralazo.send.activity.BusinessReviewActivity;
import com.bralazo.send.entity.AreaShopListEntity;
import com.bralazo.send.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ShopChildDetailFragment extends BaseFragment {

	private TextView mTvBrief;
	private TextView mTvSong;
	private TextView mTvTime;
	private RatingBar mRbar;
	private TextView mTvStatue;
	private TextView mTvCount;
	private ImageView mIvNotification;
	private TextView mTvQuery;
	private TextView mTvPhone;
	private ImageView mIvPhone;
	private ImageView mIvMap;
	/**
	 * Reused across display calls and reset to the current time at the start of each.
	 */
	private Calendar calendar = Calendar.getInstance();
	private OnComplateListener onComplateListener;

	public OnComplateListener getOnComplateListener() {
		return onComplateListener;
	}

	public void setOnComplateListener(OnComplateListener onComplateListener) {
		this.onComplateListener = onComplateListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_shopchild_detail, container, false);
		mTvBrief = (TextView) view.findViewById(R.id.shop_childdetail_brief);
		mTvPhone = (TextView) view.findViewById(R.id.shop_childetail_phone_title);
		mTvSong = (TextView) view.findViewById(R.id.shop_child_qisong);
		mTvTime = (TextView) view.findViewById(R.id.shopchild_detail_time);
		mTvStatue = (TextView) view.findViewById(R.id.shop_childdetail_statue);
		mTvCount = (TextView) view.findViewById(R.id.main_shop_count);
		mTvQuery = (TextView) view.findViewById(R.id.main_shop_query);
		mIvNotification = (ImageView) view.findViewById(R.id.shop_childdetail_icon);
		mIvPhone = (ImageView) view.findViewById(R.id.shop_childdetail_phone_btn);
		mIvMap = (ImageView) view.findViewById(R.id.shop_childdetail_map_img);
		mRbar = (RatingBar) view.findViewById(R.id.shop_childdetail_bar);
		// Fired after every view is bound, so display may be called from the callback.
		if (onComplateListener != null) {
			onComplateListener.onComplate();
		}
		return view;
	}

	/**
	 * Requires onCreateView to have run, since every view field is dereferenced. The phone is
	 * captured for the call button and the id for the review screen, and a second call replaces
	 * both handlers.
	 */
	public void display(AreaShopListEntity entity, final String id) {
		calendar.setTime(new Date());
		if (StringUtil.isEmpty(entity.getSellerBrief())) {
			mIvNotification.setVisibility(View.GONE);
		} else {
			mIvNotification.setVisibility(View.VISIBLE);
		}
		mTvBrief.setText(entity.getSellerBrief());
		final String phone = entity.getTel();
		mTvPhone.setText(phone);
		mTvCount.setText("已销售" + entity.getCommentnum() + "件");
		mTvSong.setText(entity.getPreference() + "元");
		// Empty or "0" leaves the bar at whatever rating it already showed. Any other text goes
		// through Float.valueOf and must be numeric.
		if (!StringUtil.isEmpty(entity.getLevelAvg()) && !entity.getLevelAvg().equals("0")) {
			mRbar.setRating(Float.valueOf(entity.getLevelAvg()));
		}
		System.out.println("营业时间：" + entity.getBeginTime() + "-" + entity.getEndTime());
		// The shop's own opening hours are shown and tested.
		String begin = entity.getBeginTime();
		String end = entity.getEndTime();
		mTvTime.setText(begin + "-" + end);
		// Hour and minute are joined without zero padding, so 9:05 becomes "9:5".
		String current = calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE);

		// open only strictly between the shop's opening and closing times
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			Date beginTime = sdf.parse(begin);
			Date endTime = sdf.parse(end);
			// All three parse onto the same base date, so only the time of day is compared. Both
			// bounds are exclusive: exactly the opening or the closing time shows as closed.
			Date currentTime = sdf.parse(current);
			long timeBegin = beginTime.getTime();
			long timeEnd = endTime.getTime();
			long timeCurrent = currentTime.getTime();
			// Example: hours 08:00-22:00 at 14:30 give begin < current < end, so the status reads
			// open. A range crossing midnight, such as 18:00-02:00, has begin after end, so this
			// test is never true and the status always reads closed.
			if (timeBegin < timeCurrent && timeCurrent < timeEnd) {
				mTvStatue.setText("营业中");
			} else {
				mTvStatue.setText("打烊中");
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String url = entity.getImg();
		// An empty url hides the image, and a non-empty one is loaded through the shared
		// ImageLoader instance.
		if (StringUtil.isEmpty(url)) {
			mIvMap.setVisibility(View.GONE);
		} else {
			ImageLoader.getInstance().displayImage(url, mIvMap);
		}
		View.OnClickListener onClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Places the call directly when the CALL_PHONE permission is granted, else opens the
				// dialer with the number; an empty phone still builds "tel:".
				String action = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
						== PackageManager.PERMISSION_GRANTED ? Intent.ACTION_CALL : Intent.ACTION_DIAL;
				Intent intent = new Intent(action, Uri.parse("tel:" + phone));
				startActivity(intent);
			}
		};
		mIvPhone.setOnClickListener(onClick);

		View.OnClickListener onclick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), BusinessReviewActivity.class);
				// The id sent is the value captured when display ran, not one read from the
				// entity.
				it.putExtra("BusinessReviewActivity.id", id);
				startActivity(it);
			}
		};
		mTvQuery.setOnClickListener(onclick);

	}

	public interface OnComplateListener {
		public void onComplate();
	}

}
