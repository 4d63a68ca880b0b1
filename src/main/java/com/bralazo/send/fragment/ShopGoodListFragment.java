/*
 * Shows the first-level goods categories as tabs over a pager, with a cart footer and a search
 * header. loadData requests the categories with fixed parameters. mHandler turns the reply into
 * one ShopGoodChildListFragment per category, built with level "2", type "1", the category id as
 * pid and parentId as seller id. setIndicatorSelect highlights a tab, scrolls the strip, switches
 * the page and loads that page the first time it is shown. It also subscribes to the page's
 * counts, which build the running totals in the footer.
 */
package com.bralazo.send.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralazo.send.R;
import com.bralazo.send.activity.LoginActivity;
import com.bralazo.send.activity.SearchProductActivity;
import com.bralazo.send.activity.ShopCarActivity;
import com.bralazo.send.adapter.TabViewAdapter;
import com.bralazo.send.entity.TypeOfGoods;
import com.bralazo.send.util.HttpUtil;
import com.bralazo.send.util.PhoneUtils;
import com.bralazo.send.util.StringUtil;
import com.bralazo.send.util.ToastUtils;
import com.bralazo.send.view.CustomViewPager;
import com.bralazo.send.view.HorizontalTabView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopGoodListFragment extends BaseFragment {

	private HorizontalTabView mHtIndicator;
	private CustomViewPager mCviewPagerContent;
	private ProgressBar mProBar;
	/**
	 * The tab to select once categories arrive. It must be below the number of categories
	 * returned, or fragments.get fails.
	 */
	private int select;
	private String title;
	/**
	 * Set only by loadData, so the search header sends a null id if it is tapped before loadData
	 * runs.
	 */
	private String parentId;
	
	private List<ShopGoodChildListFragment> fragments;

	public int getSelect() {
		return select;
	}

	public void setSelect(int select) {
		this.select = select;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	private OnComplateListener onComplateListener;
	private OnCountListener onCountListener;
	private TextView mTvSong;
	private TextView mTvTotal;
	private TextView mTvCount;

	public OnComplateListener getOnComplateListener() {
		return onComplateListener;
	}

	public void setOnComplateListener(OnComplateListener onComplateListener) {
		this.onComplateListener = onComplateListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_shoplist, container,
				false);
		mCviewPagerContent = (CustomViewPager) view
				.findViewById(R.id.fragment_custorm_viewpager_content);
		mProBar = (ProgressBar) view
				.findViewById(R.id.fragment_custorm_viewpager_loadingbar);
		mHtIndicator = (HorizontalTabView) view
				.findViewById(R.id.shoplist_indicator);
		mTvSong = (TextView) view.findViewById(R.id.shopsong);
		mTvTotal = (TextView) view.findViewById(R.id.shopcar_total);
		mTvCount = (TextView) view.findViewById(R.id.shopdetail_bottom_count);
		// The header opens the product search, passing the title set by the owner and the current
		// parentId.
		view.findViewById(R.id.shopdetail_head).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent it = new Intent(getActivity(),SearchProductActivity.class);
						it.putExtra("SearchProductActivity.title", getTitle());
						it.putExtra("SearchProductActivity.id", parentId);
						startActivity(it);
					}
				});
		View bcar = view
				.findViewById(R.id.shopdetail_bottom_icon_content);
		// When logged in (getUserInfo non-null) this only finishes the host activity; otherwise it
		// opens the login screen.
		bcar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getUserInfo() != null) {
					getActivity().finish();
				} else {
					startActivity(new Intent(getActivity(),LoginActivity.class));
				}
			}
		});
		// When logged in this opens the cart and finishes the host activity, so Back from the cart
		// does not come back here.
		view.findViewById(R.id.shopdetail_car).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (getUserInfo() != null) {
							Intent it = new Intent(getActivity(),ShopCarActivity.class);
							startActivity(it);
							getActivity().finish();
						} else {
							startActivity(new Intent(getActivity(),LoginActivity.class));
						}
					}
				});
		if (onComplateListener != null) {
			onComplateListener.onComplate();
		}
		return view;
	}

	/**
	 * The request always asks for level "1" and type "1". The reply is handled on mHandler under
	 * CODE, and the view must already exist by then.
	 */
	public void loadData(String parentId) {
		this.parentId=parentId;
		HttpUtil.doPost(getActivity(), "https://203.0.113.10/kls/in/general!type",
				CODE, mHandler, "p",
				"a", "type.level",
				"1", "type.type", "1");

	}

	/**
	 * Handles only what CODE. An empty body shows a toast. Unparsable JSON or a code other than
	 * "1" leaves the tabs empty without any message.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			mProBar.setVisibility(View.GONE);
			if (msg.what == CODE) {
				String datas = String.valueOf(msg.obj);
				if (StringUtil.isEmpty(datas)) {
					ToastUtils.show(getActivity(), "获取分类失败！");
				} else {
					List<TypeOfGoods> list = anlayJson(datas);
					if (list != null && list.size() > 0) {
						ShopListIndicatorAdapter adapter = new ShopListIndicatorAdapter(
								list, getActivity());
						mHtIndicator.setAdapter(adapter);
						mHtIndicator
								.setOnItemClickListener(new HorizontalTabView.OnItemClickListener() {
									@Override
									public void onItemClick(int pos) {
										setIndicatorSelect(pos);
									}
								});
						 // Replaced on each successful reply, keeping tab i and page i in step
						 // with the new list.
						 fragments = new ArrayList<>();
						for (TypeOfGoods entity : list) {
							fragments
									.add(ShopGoodChildListFragment.instance("2","1",entity.getId(),parentId));
						}
						mCviewPagerContent.setAdapter(new ShopListAdapter(
								getChildFragmentManager(), fragments));
						setIndicatorSelect(getSelect());
						mCviewPagerContent
								.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

									@Override
									public void onPageSelected(int pos) {
										setIndicatorSelect(pos);
									}

									@Override
									public void onPageScrolled(int arg0,
											float arg1, int arg2) {
									}

									@Override
									public void onPageScrollStateChanged(int arg0) {
									}
								});
					}
				}
			}
			return false;
		}
	});

	/**
	 * Same parsing rules as the child fragment's version, but without "menuId". It returns null
	 * for a code other than "1" or an empty "lists", and returns the rows read so far on a
	 * JSONException.
	 */
	private List<TypeOfGoods> anlayJson(String datas) {
		List<TypeOfGoods> list = null;
		try {
			JSONObject obj = new JSONObject(datas);
			String code = obj.getString("code");
			if (!StringUtil.isEmpty(code) && code.equals("1")) {
				JSONArray array = obj.getJSONArray("lists");
				for (int i = 0; i < array.length(); i++) {
					if (list == null) {
						list = new ArrayList<>();
					}
					obj = array.getJSONObject(i);
					TypeOfGoods entity = new TypeOfGoods();
					entity.setId(obj.getString("id"));
					entity.setLevel(obj.getString("level"));
					entity.setLogo(obj.getString("logo"));
					entity.setPid(obj.getString("pid"));
					entity.setName(obj.getString("name"));
					entity.setSelected(obj.getBoolean("selected"));
					entity.setType(obj.getString("type"));
					list.add(entity);
				}
			} else {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public class ShopListIndicatorAdapter extends TabViewAdapter {
		private List<TypeOfGoods> list;
		private Context context;
		private LayoutInflater inflater;
		private PhoneUtils utils;
		private int width;

		public ShopListIndicatorAdapter(List<TypeOfGoods> list, Context context) {
			this.list = list;
			this.context = context;
			inflater = LayoutInflater.from(this.context);
			utils = PhoneUtils.getInstance(this.context);
			// Each tab gets a third of the width PhoneUtils reports, for example 1080 gives 360,
			// so three tabs span that width.
			width = utils.getPhoneWidth() / 3;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public View getView(ViewGroup parent, int position) {
			View view = inflater.inflate(R.layout.adapter_shoplist_indicator,
					parent, false);
			TextView textView = (TextView) view
					.findViewById(R.id.shoplist_indicator_title);
			// A fixed 70 px height, unlike the child fragment's wrap-content tabs.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, 70);
			textView.setLayoutParams(lp);
			TypeOfGoods entity = list.get(position);
			textView.setText(entity.getName());
			return textView;
		}
	}

	public class ShopListAdapter extends FragmentStatePagerAdapter {

		private List<ShopGoodChildListFragment> list;

		public ShopListAdapter(FragmentManager fm,
				List<ShopGoodChildListFragment> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * With the empty override, pages are never torn down, so each child keeps its tabs and its
		 * isLoad flag.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}
	}

	public void setSong(String str) {
		// Appends a fixed suffix to the amount; it needs the view to exist because mTvSong is
		// bound in onCreateView.
		mTvSong.setText(new StringBuilder().append(str).append("起送").toString());
	}
	
	/**
	 * Running cart totals built from every loaded page's reports. Nothing in this class resets
	 * them.
	 */
	private double sumCar;
	private int countCar;
	public void setIndicatorSelect(int pos) {
		int currindex = mHtIndicator.getCurrIndex();
		if (currindex != -1) {
			View indicatorView = mHtIndicator.getItemView(currindex);
			TextView tv = (TextView) indicatorView
					.findViewById(R.id.shoplist_indicator_title);
			tv.setTextColor(Color.parseColor("#999999"));
			tv.setBackgroundColor(Color.parseColor("#EEEEEE"));
		}
		View indicatorView = mHtIndicator.getItemView(pos);
		TextView tv = (TextView) indicatorView
				.findViewById(R.id.shoplist_indicator_title);
		tv.setTextColor(Color.parseColor("#70B006"));
		tv.setBackgroundColor(Color.parseColor("#E1E1E1"));
		mHtIndicator.setCuurindex(pos);
		// Scrolls the tab strip so the selected tab's left edge sits 100 px from the strip's left.
		// For example, a tab at left 360 scrolls to 260.
		mHtIndicator.scrollTo(
				((LinearLayout) mHtIndicator.getChildAt(0)).getChildAt(pos)
						.getLeft()-100,0);
		mCviewPagerContent.setCurrentItem(pos);
		ShopGoodChildListFragment fragment = fragments.get(pos);
		// loadData runs before setOnCountListener, but its request is posted 500 ms later, so the
		// listener is in place before any reply.
		if (!fragment.isLoad()) {
			fragment.loadData();
			fragment.setLoad(true);
			fragment.setOnCountListener(new ShopGoodChildListFragment.OnCountListener() {
				@Override
				public void OnCount(double price, int num) {
					// Each report adds to the totals. Reports of (12.5, 1) and then (8, 2) give
					// 20.5 and 3, and the total is shown through StringUtil.getFormatDouble1.
					sumCar+=price;
					countCar+=num;
					String sum = StringUtil.getFormatDouble1(sumCar);
					mTvTotal.setText(sum);
					mTvCount.setText(String.valueOf(countCar));
				}
			});
		}
	}

	public interface OnCountListener {
		void OnCount(double price, int num);
	}

	public interface OnComplateListener {
		void onComplate();
	}

	public OnCountListener getOnCountListener() {
		return onCountListener;
	}

	public void setOnCountListener(OnCountListener onCountListener) {
		this.onCountListener = onCountListener;
	}
}
