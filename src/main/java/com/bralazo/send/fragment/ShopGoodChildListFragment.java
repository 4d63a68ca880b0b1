/*
 * Shows one second-level category's subcategories as a tab strip over a pager, with one
 * ShopChildListFragment per subcategory. The owner builds it through instance, waits for
 * onComplate and then calls loadData. The reply arrives on mHandler, where anlayJson turns it into
 * TypeOfGoods rows that fill both the tab adapter and the shared fragments list.
 * setIndicatorSelect keeps the tab highlight, the pager page and lazy child loading in step. It
 * forwards each child's price and count report to onCountListener.
 */
package com.bralazo.send.fragment;

import android.content.Context;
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
import com.bralazo.send.adapter.TabViewAdapter;
import com.bralazo.send.entity.TypeOfGoods;
import com.bralazo.send.util.HttpUtil;
import com.bralazo.send.util.StringUtil;
import com.bralazo.send.view.CustomViewPager;
import com.bralazo.send.view.HorizontalTabView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopGoodChildListFragment extends BaseFragment {

	/**
	 * Bundle keys that instance writes and onCreate reads back, so arguments survive re-creation
	 * of the fragment.
	 */
	public static final String EXTRA_LEVEL = "ShopGoodChildListFragment.level";
	public static final String EXTRA_PID = "ShopGoodChildListFragment.pid";
	public static final String EXTRA_TYPE = "ShopGoodChildListFragment.type";
	public static final String EXTRA_SELLID = "ShopGoodChildListFragment.sellid";

	private HorizontalTabView mHtIndicator;
	private CustomViewPager mCviewPagerContent;
	private ProgressBar mProBar;
	private String level;
	private String type;
	private String pid;
	private String sellid;

	private OnComplateListener onComplateListener;

	private OnCountListener onCountListener;

	/**
	 * Set and read by the owning fragment through setLoad and isLoad. It marks that loadData has
	 * already been started, so later tab selections don't repeat the request.
	 */
	private boolean isLoad = false;
	/**
	 * Null until the first successful reply. Entry i is the page for tab i, and setIndicatorSelect
	 * relies on that match.
	 */
	private List<ShopChildListFragment> fragments;

	public OnComplateListener getOnComplateListener() {
		return onComplateListener;
	}

	public void setOnComplateListener(OnComplateListener onComplateListener) {
		this.onComplateListener = onComplateListener;
	}

	public boolean isLoad() {
		return isLoad;
	}

	public void setLoad(boolean isLoad) {
		this.isLoad = isLoad;
	}

	/**
	 * onCreate reads all four values from the arguments, so an instance made with the plain
	 * constructor has no arguments to read.
	 */
	public static ShopGoodChildListFragment instance(String level, String type,
			String pid, String sellerId) {
		ShopGoodChildListFragment fragment = new ShopGoodChildListFragment();
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_LEVEL, level);
		bundle.putString(EXTRA_TYPE, type);
		bundle.putString(EXTRA_PID, pid);
		bundle.putString(EXTRA_SELLID, sellerId);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pid = getArguments().getString(EXTRA_PID);
		type = getArguments().getString(EXTRA_TYPE);
		level = getArguments().getString(EXTRA_LEVEL);
		sellid = getArguments().getString(EXTRA_SELLID);
	};

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_shoplist, container,
				false);
		// The layout is shared with ShopGoodListFragment. Here its search header and cart footer
		// are hidden, leaving only the tabs and the pager.
		view.findViewById(R.id.shopdetail_head).setVisibility(View.GONE);
		view.findViewById(R.id.shoplist_bottom).setVisibility(View.GONE);
		mCviewPagerContent = (CustomViewPager) view
				.findViewById(R.id.fragment_custorm_viewpager_content);
		mProBar = (ProgressBar) view
				.findViewById(R.id.fragment_custorm_viewpager_loadingbar);
		mHtIndicator = (HorizontalTabView) view
				.findViewById(R.id.shoplist_indicator);
		mHtIndicator.setBackgroundColor(Color.parseColor("#E1E1E1"));
		// Fires only after the view fields are bound, because loadData's reply handler needs
		// mProBar, mHtIndicator and mCviewPagerContent.
		if (onComplateListener != null) {
			onComplateListener.onComplate();
		}
		return view;
	}

	/**
	 * Posts the request 500 ms later on mHandler's thread instead of sending it at once. The
	 * handler uses the level, pid and type arguments and expects the reply as a message whose what
	 * is CODE.
	 */
	public void loadData() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				HttpUtil.doPost(getActivity(),
						"https://203.0.113.10/kls/in/general!type", CODE,
						mHandler, "type.level", level, "type.pid", pid,
						"type.type", type);
			}
		}, 500);

	}

	/**
	 * Handles only what CODE, the code passed to doPost. The progress bar is hidden for every
	 * message, including failures, which leave an empty page.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			mProBar.setVisibility(View.GONE);
			if (msg.what == CODE) {
				String datas = String.valueOf(msg.obj);
				if (StringUtil.isEmpty(datas)) {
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
						// Adds one page per subcategory. Each page gets this fragment's pid, the
						// subcategory id and the seller id.
						for (TypeOfGoods entity : list) {
							if (fragments == null) {
								fragments = new ArrayList<>();
							}
							fragments.add(ShopChildListFragment.instance(pid,
									entity.getId(), sellid));
						}
						mCviewPagerContent.setAdapter(new ShopListAdapter(
								getChildFragmentManager(), fragments));
						// Runs before the page-change listener is attached, so the first tab is
						// highlighted and its child loads without a second callback.
						setIndicatorSelect(0);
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
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	});

	/**
	 * Returns null when code is not "1" or when "lists" is empty. On a JSONException it returns
	 * the rows parsed so far: if the third row has no "menuId", the first two come back.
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
					entity.setMenuId(obj.getString("menuId"));
					entity.setName(obj.getString("name"));
					entity.setPid(obj.getString("pid"));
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

	/**
	 * Each tab is its title TextView, sized to its text with a 10 px margin on every side and text
	 * size 16.
	 */
	public class ShopListIndicatorAdapter extends TabViewAdapter {
		private List<TypeOfGoods> list;
		private Context context;
		private LayoutInflater inflater;

		public ShopListIndicatorAdapter(List<TypeOfGoods> list, Context context) {
			this.list = list;
			this.context = context;
			inflater = LayoutInflater.from(this.context);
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
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(10, 10, 10, 10);
			textView.setLayoutParams(lp);
			TypeOfGoods entity = list.get(position);
			textView.setText(entity.getName());
			textView.setTextSize(16);
			return textView;
		}
	}

	public class ShopListAdapter extends FragmentStatePagerAdapter {

		private List<ShopChildListFragment> list;

		public ShopListAdapter(FragmentManager fm,
				List<ShopChildListFragment> list) {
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
		 * The empty override keeps pages that scroll out of range attached. Each
		 * ShopChildListFragment therefore keeps its view and loaded state.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}
	}

	/**
	 * Valid only after a successful reply has filled fragments; pos must be a tab index. Calling
	 * setCurrentItem can fire onPageSelected, which runs this method again for the same pos. That
	 * second pass finds the child already loaded and the pager already on that page.
	 */
	public void setIndicatorSelect(int pos) {
		int currindex = mHtIndicator.getCurrIndex();
		// -1 means no tab has been highlighted yet, so there is nothing to reset.
		if (currindex != -1) {
			View indicatorView = mHtIndicator.getItemView(currindex);
			TextView tv = (TextView) indicatorView
					.findViewById(R.id.shoplist_indicator_title);
			tv.setTextColor(Color.parseColor("#999999"));
		}
		View indicatorView = mHtIndicator.getItemView(pos);
		TextView tv = (TextView) indicatorView
				.findViewById(R.id.shoplist_indicator_title);
		tv.setTextColor(Color.parseColor("#FF7E1F"));
		mHtIndicator.setCuurindex(pos);
		mCviewPagerContent.setCurrentItem(pos);
		
		// Children load lazily, the first time their tab is selected, and the flag stops a reload
		// on later visits.
		ShopChildListFragment childFragment = fragments.get(pos);
		if (!childFragment.isLoad()) {
			childFragment.load();
			// Forwards each child report unchanged, and only while an owner listener is set.
			childFragment.setOnCountListener(new ShopChildListFragment.OnCountListener() {
						@Override
						public void onCount(double price, int count) {
							if (onCountListener!=null) {
								onCountListener.OnCount(price, count);
							}
						}
					});
			childFragment.setLoad(true);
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
