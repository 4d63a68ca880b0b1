/*
 * Searches one seller's products by keyword and lets the user add a found product to the cart. A
 * tap on the search icon posts the keyword, the seller id read from the fragment arguments and the
 * paging values through HttpUtil. The reply arrives as a Message with what equal to CODE on the
 * fragment's handler, which parses it into ShopProductEntity objects and shows them through a new
 * ShopChildListAdapter. Each row's cart button posts a second request, and its reply goes to the
 * adapter's own handler, which shows a toast.
 */
package com.bralazo.send.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bralazo.send.R;
import com.bralazo.send.activity.LoginActivity;
import com.bralazo.send.entity.BaseEntity;
import com.bralazo.send.entity.ShopProductEntity;
import com.bralazo.send.util.HttpUtil;
import com.bralazo.send.util.StringUtil;
import com.bralazo.send.util.ToastUtils;
import com.bralazo.send.util.UiUtil;
import com.bralazo.send.view.CountView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *	搜索主页界面
 *
 */
public class SearchProductFragment extends BaseFragment {

	/**
	 * Bundle key under which instance() stores the seller id that onCreate reads back into
	 * searchId.
	 */
	public static final String EXTRA_ID = "SearchProductFragment.id";

	/**
	 * Hides the progress bar for every message, but only a message whose what is CODE makes the
	 * list visible again and is parsed.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			mPbar.setVisibility(View.GONE);
			if (msg.what == CODE) {
				mLvList.setVisibility(View.VISIBLE);
				String result = String.valueOf(msg.obj);
				// An empty reply body is treated as a failed request.
				if (StringUtil.isEmpty(result)) {
					ToastUtils.show(getActivity(), "获取商铺列表失败!");
				} else {
					List<ShopProductEntity> list = analyProductJson(result);
					// analyProductJson returns null when code is not "1", when "lists" is empty,
					// or when parsing throws before the first entry, so all three cases end here
					// with an empty adapter.
					if (list != null && list.size() != 0) {
						adapter = new ShopChildListAdapter(getActivity(), list);
						mLvList.setAdapter(adapter);
					} else {
						adapter = new ShopChildListAdapter(getActivity(), new ArrayList<ShopProductEntity>());
						mLvList.setAdapter(adapter);
						// The toast text depends on whether the first page was requested.
						if(page != 1)
							ToastUtils.show(getActivity(), "没有更多的内容可以加载了！");
						else
							ToastUtils.show(getActivity(), "没有找到相关商品！");
					}
				}
			}
			// Returning false lets the Handler go on to its own handleMessage, which does nothing
			// for a plain Handler.
			return false;
		}
	});
	
	private ImageView mIvSeach;
	private EditText mEtInput;
	private ProgressBar mPbar;
	private ListView mLvList;
	
	/**
	 * Sent to the server as pageNo and pageNum.
	 */
	private int page = 1;
	private int pageSize = 1000;
	
	private TextView mTvAddress;
	
	private String searchId;
	
	/**
	 * Create the fragment through this factory: onCreate reads the id from the arguments and fails
	 * if they are absent.
	 */
	public static SearchProductFragment instance(String id) {
		SearchProductFragment f = new SearchProductFragment();
		Bundle b = new Bundle();
		b.putString(EXTRA_ID, id);
		f.setArguments(b);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		searchId = getArguments().getString(EXTRA_ID);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_searchproduct, container, false);
		
		mIvSeach = (ImageView) view.findViewById(R.id.search_btn);
		mEtInput = (EditText) view.findViewById(R.id.search_input);
		mPbar = (ProgressBar) view.findViewById(R.id.search_loadingbar);
		mLvList = (ListView) view.findViewById(R.id.area_list_content);
		mTvAddress = (TextView) view.findViewById(R.id.search_address);
		
		// Stays hidden until a search starts.
		mPbar.setVisibility(View.GONE);
		
		mIvSeach.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Empty input only shows a toast and sends no request.
				if(UiUtil.isEmpty(mEtInput)) {
					ToastUtils.show(getActivity(), "请输入搜素关键词");
				} else {
					// The reply is delivered through the handler's message queue, so it is handled
					// after this click returns and after the views below have been switched.
					searchData(UiUtil.getEditTextContent(mEtInput));
					mLvList.setVisibility(View.GONE);
					mPbar.setVisibility(View.VISIBLE);
				}
			}
		});
		
		return view;
	}
	
	/**
	 * The trailing doPost arguments alternate field name and value.
	 */
	private void searchData(String seek) {
		String url = "https://203.0.113.10/kls/in/list!sellerCommodity";
		/**
		 * seek:搜索关键字
		 * newcommodity:商品对象
		 * sellerId:店铺id
		 * pageNum：页大小
		 * pageNo：页码
		 * */
		HttpUtil.doPost(getActivity(),url,CODE,handler,
				"newcommodity.sellerId",searchId,
				"seek",seek,
				"pageNo",String.valueOf(page),
				"pageNum",String.valueOf(pageSize));
	}
	
	/**
	 * Replaced by a new instance on every search reply rather than updated in place.
	 */
	private ShopChildListAdapter adapter;
	
	/**
	 * The list is built inside the try block, so an exception keeps the entries already parsed; if
	 * the third item lacks "title", the result holds the first two.
	 */
	private List<ShopProductEntity> analyProductJson(String json) {
		List<ShopProductEntity> list = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			String code = jsonObject.getString("code");
			if (!StringUtil.isEmpty(code) && code.equals("1")) {
				// 获取商品列表
				JSONArray jsonListArray = jsonObject.getJSONArray("lists");
				for (int i = 0; i < jsonListArray.length(); i++) {
					JSONObject jobject = jsonListArray.getJSONObject(i);
					// Created lazily, so an empty "lists" array gives null, not an empty list.
					if (list == null)
						list = new ArrayList<ShopProductEntity>();
					ShopProductEntity entity = new ShopProductEntity();
					entity.setAddTime(jobject.getString("addTime"));
					entity.setCommodityId(jobject.getString("commodityId"));
					entity.setContent(jobject.getString("content"));
					entity.setCurPrice(jobject.getString("curPrice"));
					entity.setId(jobject.getString("id"));
					entity.setIsad(jobject.getString("isad"));
					entity.setIscuxiao(jobject.getString("iscuxiao"));
					entity.setIsrexiao(jobject.getString("isrexiao"));
					entity.setLogo(jobject.getString("logo"));
					entity.setNum(jobject.getString("num"));
					entity.setOriPrice(jobject.getString("oriPrice"));
					entity.setPrice(jobject.getString("price"));
					entity.setSellerId(jobject.getString("sellerId"));
					entity.setSubTypeId(jobject.getString("subTypeId"));
					entity.setTitle(jobject.getString("title"));
					entity.setTypeId(jobject.getString("typeId"));
					entity.setUnit(jobject.getString("unit"));
					list.add(entity);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 加载商品列表
	 */
	public class ShopChildListAdapter extends BaseAdapter {
		private List<ShopProductEntity> list;
		private LayoutInflater inflater;
		private Context context;

		/**
		 * Keeps the given list itself, so addAll and update change the caller's list too.
		 */
		public ShopChildListAdapter(Context context, List<ShopProductEntity> list) {
			this.list = list;
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}

		public void addAll(List<ShopProductEntity> deepDatas) {
			list.addAll(deepDatas);
			this.notifyDataSetChanged();
		}

		/**
		 * Clears first, then reuses addAll so the list view is notified once.
		 */
		public void update(List<ShopProductEntity> deepDatas) {
			list.clear();
			addAll(deepDatas);
		}

		@Override
		public int getCount() {
			return list.size();
		};

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Rows are recycled, so every view below is looked up and reset on each call.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_shopchildlist,
						parent, false);
			}
			ImageView mIvIcon = (ImageView) convertView
					.findViewById(R.id.adpater_main_ad_icon);
			TextView mTvCar = (TextView) convertView
					.findViewById(R.id.shopdetail_car);
			final CountView mCvCount = (CountView) convertView
					.findViewById(R.id.shoplist_count);
			TextView mTvName = (TextView) convertView
					.findViewById(R.id.shoplist_name);
			TextView mTvSell = (TextView) convertView
					.findViewById(R.id.shoplist_sell);
			TextView mTvPrice = (TextView) convertView
					.findViewById(R.id.shoplist_price);

			final ShopProductEntity entity = list.get(position);

			// Clears the bitmap a recycled row may still show before the new image loads.
			mIvIcon.setImageBitmap(null);
			if (!StringUtil.isEmpty(entity.getLogo())) {
				ImageLoader.getInstance().displayImage(entity.getLogo(),
						mIvIcon);
			} else {
				// Cancels any load still pending for this recycled view so it cannot overwrite the
				// placeholder.
				ImageLoader.getInstance().cancelDisplayTask(mIvIcon);
				mIvIcon.setBackgroundResource(R.drawable.main_ad_img);
			}
			mTvName.setText(entity.getTitle());
			mTvSell.setText("已售" + entity.getNum() + "份");
			mTvPrice.setText("￥：" + entity.getCurPrice());
			
			// num must be an integer string; Integer.valueOf throws NumberFormatException
			// otherwise.
			mCvCount.initData(1,	Integer.valueOf(entity.getNum()));
			mTvCar.setBackgroundResource(R.drawable.main_ad_shape_half_bg);
			mCvCount.setVisibility(View.VISIBLE);
			mTvCar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Without user info the user is sent to LoginActivity and nothing is posted.
					if(getUserInfo() != null) {
						// The row's current CountView value is the quantity, and the fragment's
						// searchId is the seller.
						addInCar(String.valueOf(mCvCount.getCount()),searchId,getUserInfo().getId(),entity.getId());
					} else {
						startActivity(new Intent(getActivity(),LoginActivity.class));
					}
				}
			});

			return convertView;
		}
		
		/**
		 * Uses the same CODE as the search, but the reply goes to the adapter's handler, so it
		 * never reaches the search list logic.
		 */
		private void addInCar(String count,String sellerId,String userId,String shopId) {
			String url ="https://203.0.113.10/kls/in/shop!addShop";
			HttpUtil.doPost(getActivity(), url, CODE, handler, 
					"shop.userId",userId,
					"shop.menuId","22",
					"shop.commodityId",shopId,
					"shop.num",count,
					"shop.sellerId",sellerId);
		}
		
		/**
		 * Parses the reply with Gson into BaseEntity; only code 1 counts as success, and then the
		 * server's own msg is shown.
		 */
		private Handler handler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				if(msg.what == CODE) {
					String result = String.valueOf(msg.obj);
					if(StringUtil.isEmpty(result)) {
						ToastUtils.show(getActivity(), "加入购物车失败！");
					} else {
						Gson gson = new Gson();
						BaseEntity baseEntity = gson.fromJson(result, BaseEntity.class);
						if(baseEntity != null && baseEntity.getCode() == 1){
							ToastUtils.show(getActivity(), baseEntity.getMsg());
						} else {
							ToastUtils.show(getActivity(), "加入购物车失败！");
						}
					}
				}
				return false;
			}
		});
	}
	
}
