/*
 * Lets the user pick one of three payment options. Clicking an option's row shows only that
 * option's check icon and hides the other two. The choice is then reported to the registered
 * OnPaymentListener as index 0, 1 or 2, in the order the rows are wired below.
 */
package com.bralazo.send.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bralazo.send.R;

public class PaymentFragment extends BaseFragment {

	private ImageView mIvPay;
	private ImageView mIvWeixin;
	private ImageView mIvCash;
	private OnPaymentListener onPaymentListener;

	

	public void setOnPaymentListener(OnPaymentListener onPaymentListener) {
		this.onPaymentListener = onPaymentListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout root's layout parameters are not resolved
		// against the container.
		View view = inflater.inflate(R.layout.fragment_payment, null);
		mIvPay = (ImageView) view.findViewById(R.id.payment_pay_icon);
		mIvWeixin = (ImageView) view.findViewById(R.id.payment_weixin_icon);
		mIvCash = (ImageView) view.findViewById(R.id.payment_cash_icon);
		view.findViewById(R.id.payment_pay).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mIvPay.setVisibility(View.VISIBLE);
						mIvWeixin.setVisibility(View.GONE);
						mIvCash.setVisibility(View.GONE);
						// The icons switch even without a listener; only the callback is skipped.
						if (onPaymentListener != null) {
							onPaymentListener.onPay(0);
						}
					}
				});
		view.findViewById(R.id.payment_weixin).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mIvPay.setVisibility(View.GONE);
						mIvWeixin.setVisibility(View.VISIBLE);
						mIvCash.setVisibility(View.GONE);
						if (onPaymentListener != null) {
							onPaymentListener.onPay(1);
						}
					}
				});
		view.findViewById(R.id.payment_cash).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mIvPay.setVisibility(View.GONE);
						mIvWeixin.setVisibility(View.GONE);
						mIvCash.setVisibility(View.VISIBLE);
						if (onPaymentListener != null) {
							onPaymentListener.onPay(2);
						}
					}
				});

		return view;
	}

	/**
	 * index is 0 for the payment_pay row, 1 for payment_weixin and 2 for payment_cash.
	 */
	public interface OnPaymentListener {
		void onPay(int index);
	}
}
