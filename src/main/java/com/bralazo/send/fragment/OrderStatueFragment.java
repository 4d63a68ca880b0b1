/*
 * Shows an order's status history as a vertical timeline in a list. A host creates the fragment
 * through instance with the status list and registers an OnComplateListener. Its onComplate
 * callback fires once the list and progress views are found in onCreateView, so that is the point
 * where load or load_cancel can run. Either load method turns the statuses into text rows in
 * reverse order and may append a pending next step. It may also add a footer button whose click
 * calls onQuery, then installs the inner adapter and hides the progress bar.
 */
package com.bralazo.send.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralazo.send.R;
import com.bralazo.send.entity.OrderStatue;
import com.bralazo.send.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 功能：订单状态显示Fragment
 */
public class OrderStatueFragment extends BaseFragment {

	
	private List<OrderStatue> statues;
	private ProgressBar mPbLoadingBar;
	private ListView mLvList;
	private BaseAdapter mAdapter;
	/**
	 * Receives onComplate when the views are ready and onQuery when the footer button is clicked;
	 * it must be set before onCreateView for onComplate to be delivered.
	 */
	private OnComplateListener onComplateListener;
	/**
	 * Footer button created by load or load_cancel; stays null until one of them runs with
	 * iscancel true.
	 */
	private Button ok;
	

	public List<OrderStatue> getStatues() {
		return statues;
	}

	public void setStatues(List<OrderStatue> statues) {
		this.statues = statues;
	}

	public void setOnComplateListener(OnComplateListener onComplateListener) {
		this.onComplateListener = onComplateListener;
	}

	/**
	 * The list is kept in a field rather than in the arguments Bundle, so it is not carried over
	 * if the system recreates the fragment through its no-argument constructor.
	 */
	public static OrderStatueFragment instance(List<OrderStatue> statues) {
		OrderStatueFragment fragment = new OrderStatueFragment();
		fragment.setStatues(statues);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_order_statue, container,
				false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		mPbLoadingBar = (ProgressBar) view
				.findViewById(R.id.fragment_simple_list_pb_loadingbar);
		mLvList = (ListView) view.findViewById(R.id.fragment_simple_list_lv);
		// Fires only after mLvList and mPbLoadingBar are assigned, so the listener may call load,
		// setAdapter or setProgressBarVisible from here.
		if (onComplateListener != null) {
			onComplateListener.onComplate();
		}
	}

	/**
	 * Builds rows from newest to oldest by walking statues backwards: for statues [A, B, C] the
	 * rows are C, B, A, each as addTime, eight spaces, then name. statues must be non-empty
	 * because element 0 supplies the next-step name, which is appended as a final row when not
	 * empty.
	 */
	public void load(boolean iscancel) {
		List<String> strs = new ArrayList<String>();
		for (int i = statues.size() - 1; i >= 0; i--) {
			OrderStatue statue = statues.get(i);
			strs.add(new StringBuilder(String.valueOf(
					statue.getAddTime())).append("        ")
					.append(statue.getName()).toString());
		}
		String nextname = statues.get(0).getNextname();
		if (!StringUtil.isEmpty(nextname)) {
			strs.add(nextname);
		}
		// The footer is added to the ListView before setAdapter runs below, so the list is built
		// with the footer included.
		if (iscancel) {
			View bottom = this.getActivity().getLayoutInflater()
					.inflate(R.layout.view_orderlist_bottom, null);
			ok = (Button) bottom.findViewById(R.id.orderlist_ok);
			mLvList.addFooterView(bottom);
			ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (onComplateListener != null) {
						onComplateListener.onQuery();
					}
				}
			});
		}
		setAdapter(new OrderStatueAdapter(getActivity(), strs));
		setProgressBarVisible(false);

	}
	
	/**
	 * Same flow as load, but each row reads name, a colon, four spaces, then addTime, and the
	 * footer button's text is replaced with the cancel-order label; its click still goes to
	 * onQuery.
	 */
	public void load_cancel(boolean iscancel) {
		List<String> strs = new ArrayList<String>();
		for (int i = statues.size() - 1; i >= 0; i--) {
			OrderStatue statue = statues.get(i);
			strs.add(new StringBuilder(String.valueOf(
					statue.getName())).append(":").append("    ").append(
					statue.getAddTime()).toString());
		}
		String nextname = statues.get(0).getNextname();
		if (!StringUtil.isEmpty(nextname)) {
			strs.add(nextname);
		}
		if (iscancel) {
			View bottom = this.getActivity().getLayoutInflater()
					.inflate(R.layout.view_orderlist_bottom, null);
			ok = (Button) bottom.findViewById(R.id.orderlist_ok);
			ok.setText("取消订单");
			mLvList.addFooterView(bottom);
			ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (onComplateListener != null) {
						onComplateListener.onQuery();
					}
				}
			});
		}
		setAdapter(new OrderStatueAdapter(getActivity(), strs));
		setProgressBarVisible(false);

	}

	public void setDividerDrawable(Drawable drawable) {
		mLvList.setDivider(drawable);
	}

	public void setDividerHeight(int dividerHeight) {
		mLvList.setDividerHeight(dividerHeight);
	}
	public Button getOK() {
		return ok;
	}

	public void setAdapter(BaseAdapter adapter) {
		this.mAdapter = adapter;
		mLvList.setAdapter(mAdapter);

	}

	public BaseAdapter getAdapter() {
		return mAdapter;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mLvList.setOnItemClickListener(listener);
	}

	/**
	 * GONE rather than INVISIBLE, so the hidden bar takes no layout space.
	 */
	public void setProgressBarVisible(boolean visible) {
		mPbLoadingBar.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public interface OnComplateListener {
		void onComplate();
		void onQuery();
	}

	/**
	 * Draws each text row as a timeline step: every row but the last gets the filled icon and a
	 * visible connecting line, and the last row hides the line.
	 */
	public class OrderStatueAdapter extends BaseAdapter {

		private Context context;
		private List<String> list;
		private LayoutInflater inflater;

		public OrderStatueAdapter(Context context, List<String> list) {
			super();
			this.list = list;
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}

		public int getCount() {
			return list.size();
		};

		@Override
		public Object getItem(int position) {

			return list.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_order_statue_item,
						parent, false);
			}
			ImageView icon = (ImageView) convertView
					.findViewById(R.id.adapter_order_statue_icon);
			ImageView line = (ImageView) convertView
					.findViewById(R.id.adapter_order_statue_line);
			TextView title = (TextView) convertView
					.findViewById(R.id.adapter_order_statue_title);
			String content = list.get(position);
			// For 4 rows, positions 0 to 2 take this branch and position 3 the else branch. Both
			// branches set the icon and line explicitly because convertView may be a recycled row
			// from either case.
			if (list.size() - 1 != position) {
				icon.setBackgroundResource(R.drawable.order_staute_s);
				line.setBackgroundResource(R.drawable.order_statue_line_s);
				line.setVisibility(View.VISIBLE);
			} else {
				// A last row at position 5 keeps the filled icon; any other last row gets the
				// plain one.
				if (position == 5) {
					icon.setBackgroundResource(R.drawable.order_staute_s);
				} else {
					icon.setBackgroundResource(R.drawable.order_staute);
				}
				line.setBackgroundResource(R.drawable.order_statue_line);
				line.setVisibility(View.GONE);
			}
			title.setText(content);
			return convertView;
		}
	}

}
