/*
 * Displays one order's details (seller, goods, amounts, delivery contact, payment method and
 * status) and lets the user call the seller. The host sets an OnComplateListener before the view
 * is created. onCreateView binds every widget and then fires that listener, which signals that
 * loadData may now be called with an OrderEntity. loadData fills all the widgets in one pass and
 * hands the order's goods to the inner MyOrderCarAdapter, which inflates one row per item inside
 * the CarView.
 */
package com.bralazo.send.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralazo.send.R;
import com.bralazo.send.adapter.TabViewAdapter;
import com.bralazo.send.entity.OrderEntity;
import com.bralazo.send.entity.ShopCarEntity;
import com.bralazo.send.util.StringUtil;
import com.bralazo.send.view.CarView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class OrderDetailFragment extends BaseFragment {
	private TextView tv_order_status, tv_order_pay_type, tv_total_money, tv_shop_phone, tv_order_remark;

	private ImageView mIvPhone;
	private ImageView mIvLogo;
	private CarView mCvContent;
	private TextView mTvName;
	private TextView mTvDate;
	private TextView mTvProTotal;
	private TextView mTvYun;
	private TextView mTvOrderTotal;
	private TextView mTvCash;
	private TextView mTvMoney;
	private TextView mTvPayTotal;
	private TextView mTvUserName;
	private TextView mTvUserPhone;
	private TextView mTvUserAddress;
	private TextView mTvOrderNumber;
	private TextView mTvStatueTitle;
	private TextView mTvStatueBtn;
	private TextView mTvSum;

	/**
	 * Called once, at the end of onCreateView, so it must be set before the view is created or it
	 * never fires for that view.
	 */
	private OnComplateListener onComplateListener;

	public OnComplateListener getOnComplateListener() {
		return onComplateListener;
	}

	public void setOnComplateListener(OnComplateListener onComplateListener) {
		this.onComplateListener = onComplateListener;
	}

	public interface OnComplateListener {
		public void onComplate();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_order_detail, container, false);
		mIvPhone = (ImageView) view.findViewById(R.id.order_detail_phone);

		mIvLogo = (ImageView) view.findViewById(R.id.view_shop_check);
		mCvContent = (CarView) view.findViewById(R.id.adapter_car_content);
		mTvName = (TextView) view.findViewById(R.id.order_detail_name);
		mTvDate = (TextView) view.findViewById(R.id.order_detail_time);
		mTvProTotal = (TextView) view.findViewById(R.id.order_detail_product_total);
		mTvYun = (TextView) view.findViewById(R.id.order_detail_product_yu);
		mTvOrderTotal = (TextView) view.findViewById(R.id.order_detail_total);
		mTvCash = (TextView) view.findViewById(R.id.order_detail_cash);
		mTvMoney = (TextView) view.findViewById(R.id.order_detial_money);
		mTvPayTotal = (TextView) view.findViewById(R.id.order_detail_paytotal);
		mTvUserName = (TextView) view.findViewById(R.id.order_detail_username);
		mTvUserPhone = (TextView) view.findViewById(R.id.order_detail_cphone);
		mTvUserAddress = (TextView) view.findViewById(R.id.order_detail_address);
		mTvOrderNumber = (TextView) view.findViewById(R.id.order_detail_number);
		mTvStatueTitle = (TextView) view.findViewById(R.id.order_detail_statue_title);

		tv_order_pay_type = (TextView) view.findViewById(R.id.tv_order_pay_type);
		tv_order_remark = (TextView) view.findViewById(R.id.tv_order_remark);
		tv_order_status = (TextView) view.findViewById(R.id.tv_order_status);
		tv_shop_phone = (TextView) view.findViewById(R.id.tv_shop_phone);
		tv_total_money = (TextView) view.findViewById(R.id.tv_total_money);

		mTvStatueBtn = (TextView) view.findViewById(R.id.order_detail_statue_complate);
		mTvSum = (TextView) view.findViewById(R.id.order_detail_sum);
		// Fired only after every findViewById above, so a listener that calls loadData finds all
		// widgets bound; calling loadData earlier would reach null fields.
		if (onComplateListener != null)
			onComplateListener.onComplate();
		return view;
	}

	/**
	 * 加载数据
	 *
	 * @param order
	 */
	public void loadData(final OrderEntity order) {
		// The logo is fetched only when a URL is present; otherwise the view keeps what its layout
		// shows.
		if (!StringUtil.isEmpty(order.getSellerlogo())) {
			ImageLoader.getInstance().displayImage(order.getSellerlogo(), mIvLogo);
		}

		// The listener captures this order, so the number dialled is the seller phone of the last
		// order loaded. ACTION_CALL places the call directly instead of opening the dialer.
		mIvPhone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + order.getSellertel()));
				startActivity(intent);
			}
		});

		mCvContent.setAdapter(new MyOrderCarAdapter(getActivity(), order.getShopList()));
		mTvName.setText(order.getSellerName());
		mTvDate.setText(order.getAddTime());
		// Example: 3 items and a total of 25.5 give "3件商品     ￥25.5元". The amounts are appended as
		// the getters return them, with no rounding here.
		mTvProTotal.setText(order.getNum() + "件商品" + "     " + "￥" + order.getTotal() + "元");
		mTvYun.setText("运费￥" + order.getExpress() + "元");
		mTvOrderTotal.setText("￥" + order.getTotal());
		mTvCash.setText("￥" + order.getCoupon());
		mTvMoney.setText("￥" + order.getWallet());
		mTvPayTotal.setText("￥" + order.getPaymentMon());
		mTvUserName.setText(order.getName());
		mTvUserAddress.setText(order.getAddress());
		mTvUserPhone.setText(order.getTel());
		mTvOrderNumber.setText(order.getCode());
		// The payment label is cleared first, so a code other than 1, 2 or 3 leaves it blank
		// instead of keeping an earlier order's value. Code 1 is Alipay, 2 is WeChat Pay and 3 is
		// cash on delivery. getPayment() must not return null.
		tv_order_pay_type.setText("");
		tv_order_remark.setText(order.getBrief());
		tv_shop_phone.setText(order.getSellertel());// 卖家电话
		tv_total_money.setText("￥" + order.getTotal());// 总金额
		if (order.getPayment().equals("1"))
			tv_order_pay_type.setText("支付宝");
		if (order.getPayment().equals("2"))
			tv_order_pay_type.setText("微信支付");
		if (order.getPayment().equals("3"))
			tv_order_pay_type.setText("货到付款");

		/* 1=>'待付款',2=>'待接单',3=>'待发货',4=>'已发货',5=>'待评价',6=>'已评价' */
		String status = order.getStatus();
		if (!StringUtil.isEmpty(order.getStatus())) {
			status = order.getStatus();
		}
		// Each status code sets the same label on both the header title and the status line; a
		// code outside 1 to 6 leaves both unchanged.
		if (status.equals("1")) {
			mTvStatueTitle.setText("待付款");
			tv_order_status.setText("待付款");
		}
		if (status.equals("2")) {
			mTvStatueTitle.setText("待接单");
			tv_order_status.setText("待接单");
		}
		if (status.equals("3")) {
			mTvStatueTitle.setText("待发货");
			tv_order_status.setText("待发货");
		}
		if (status.equals("4")) {
			mTvStatueTitle.setText("已发货");
			tv_order_status.setText("已发货");
		}
		if (status.equals("5")) {
			mTvStatueTitle.setText("待评价");
			tv_order_status.setText("待评价");
		}
		if (status.equals("6")) {
			mTvStatueTitle.setText("已评价");
			tv_order_status.setText("已评价");
		}
		// The complete button shows for status 4 and below and hides from 5 up, e.g. "4" shows it
		// and "5" hides it. The status must parse as an integer, or Integer.valueOf throws
		// NumberFormatException.
		if (Integer.valueOf(order.getStatus()) <= 4) {
			mTvStatueBtn.setVisibility(View.VISIBLE);
		} else {
			mTvStatueBtn.setVisibility(View.GONE);
		}
		// The footer sum shows the paid amount, paymentMon, not the order total shown above it.
		mTvSum.setText(order.getPaymentMon()+"元");
	}

	/**
	 * Adapter over the order's goods for the CarView. As a non-static inner class it holds a
	 * reference to this fragment. It keeps the list as given, so getCount needs a non-null list.
	 */
	public class MyOrderCarAdapter extends TabViewAdapter {
		private List<ShopCarEntity> list;
		private LayoutInflater inflater;
		private Context context;

		public MyOrderCarAdapter(Context context, List<ShopCarEntity> list) {
			this.list = list;
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public View getView(ViewGroup parent, int position) {
			// A new row is inflated on every call, since this getView receives no view to reuse.
			View view = inflater.inflate(R.layout.adapter_myorder_child_item, parent, false);
			ImageView mIvIcon = (ImageView) view.findViewById(R.id.view_shop_icon);
			TextView mTvTitle = (TextView) view.findViewById(R.id.view_shop_title);
			TextView mTvMoney = (TextView) view.findViewById(R.id.view_shop_money);
			TextView mTvCount = (TextView) view.findViewById(R.id.view_shop_count);
			ShopCarEntity entity = list.get(position);
			if (!StringUtil.isEmpty(entity.getLogo())) {
				ImageLoader.getInstance().displayImage(entity.getLogo(), mIvIcon);
			}

			mTvTitle.setText(entity.getName());
			// curprice goes through Double.valueOf before StringUtil.getFormatDouble1, so a value
			// that is not numeric throws NumberFormatException.
			mTvMoney.setText("￥" + StringUtil.getFormatDouble1(Double.valueOf(entity.getCurprice())));
			// The count follows a multiplication sign, e.g. 2 shows as "×2".
			mTvCount.setText("×" + entity.getNum());
			return view;
		}
	}
}
